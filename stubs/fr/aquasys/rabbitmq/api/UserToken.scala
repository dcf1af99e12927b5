// Stand-in for the maker's shared library (fr.aquasys): shadow user token, written from its callers.
package fr.aquasys.rabbitmq.api

case class UserToken(login: String, token: String)
