package braremex.arthas.foundation;

public class BoostPlaceholder {
}
