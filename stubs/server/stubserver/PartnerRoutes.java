package stubserver;

/** Routes of the partner jobs (to be written). */
class PartnerRoutes {

    static void register(StubServer server) {
    }
}
