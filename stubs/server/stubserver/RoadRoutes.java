package stubserver;

/** Routes of the road jobs (to be written). */
class RoadRoutes {

    static void register(StubServer server) {
    }
}
