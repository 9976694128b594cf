/* Stand-in backend (see StubServer): the routes of one area of the app. */
package stubserver;

final class MineRoutes {
    private MineRoutes() {
    }

    static void register(StubServer server) {
    }
}
