/* Stand-in backend (see StubServer): the routes of one area of the app. */
package stubserver;

final class LoginRoutes {
    private LoginRoutes() {
    }

    static void register(StubServer server) {
    }
}
