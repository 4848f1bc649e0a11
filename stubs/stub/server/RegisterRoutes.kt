/* Stand-in backend (see ApiServer): the register endpoints. */
package stub.server

internal fun ApiServer.registerRoutes() {
}
