/* Stand-in backend (see StubServer): the routes of one area of the app. */
package stubserver;

final class LiveRoutes {
    private LiveRoutes() {
    }

    static void register(StubServer server) {
    }
}
