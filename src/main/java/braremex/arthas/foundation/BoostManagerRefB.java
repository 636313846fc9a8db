package braremex.arthas.foundation;

class BoostManagerRefB {
    final BoostManager manager;

    BoostManagerRefB(BoostManager manager) {
        this.manager = manager;
    }
}
