/* Stand-in backend (see StubServer): the routes of one area of the app. */
package stubserver;

final class ShopRoutes {
    private ShopRoutes() {
    }

    static void register(StubServer server) {
    }
}
