/* Stand-in backend (see StubServer): the routes of one area of the app. */
package stubserver;

final class WebRoutes {
    private WebRoutes() {
    }

    static void register(StubServer server) {
    }
}
