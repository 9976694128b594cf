/* Stand-in backend (see StubServer): the routes of one area of the app. */
package stubserver;

final class LifeRoutes {
    private LifeRoutes() {
    }

    static void register(StubServer server) {
    }
}
