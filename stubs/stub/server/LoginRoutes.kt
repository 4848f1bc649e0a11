/* Stand-in backend (see ApiServer): the login endpoints. */
package stub.server

internal fun ApiServer.loginRoutes() {
}
