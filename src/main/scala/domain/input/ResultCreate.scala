/*
 * Result of a create: the inserted count and the generated id, each optional.
 */
package domain.input

case class ResultCreate(insert: Option[Int], id: Option[Int])
