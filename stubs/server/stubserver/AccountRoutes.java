package stubserver;

/** Routes of the account jobs (to be written). */
class AccountRoutes {

    static void register(StubServer server) {
    }
}
