package stubserver;

/** Routes of the home jobs (to be written). */
class HomeRoutes {

    static void register(StubServer server) {
    }
}
