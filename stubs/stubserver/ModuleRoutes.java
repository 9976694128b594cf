/* Stand-in backend (see StubServer): the routes of one area of the app. */
package stubserver;

final class ModuleRoutes {
    private ModuleRoutes() {
    }

    static void register(StubServer server) {
    }
}
