package stubserver;

/** Routes of the card jobs (to be written). */
class CardRoutes {

    static void register(StubServer server) {
    }
}
