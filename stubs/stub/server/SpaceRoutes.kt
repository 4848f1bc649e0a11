/* Stand-in backend (see ApiServer): the space endpoints. */
package stub.server

internal fun ApiServer.spaceRoutes() {
}
