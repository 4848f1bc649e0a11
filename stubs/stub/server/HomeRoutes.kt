/* Stand-in backend (see ApiServer): the home endpoints. */
package stub.server

internal fun ApiServer.homeRoutes() {
}
