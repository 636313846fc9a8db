package braremex.arthas.foundation;

class BoostManagerRefA {
    final BoostManager manager;

    BoostManagerRefA(BoostManager manager) {
        this.manager = manager;
    }
}
