/* Stand-in backend (see StubServer): the routes of one area of the app. */
package stubserver;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(StubServer server) {
    }
}
