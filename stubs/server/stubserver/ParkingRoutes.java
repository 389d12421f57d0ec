package stubserver;

/** Routes of the parking jobs (to be written). */
class ParkingRoutes {

    static void register(StubServer server) {
    }
}
