// Stand-in for the maker's shared library (fr.aquasys): file output model, written from its callers.
package fr.aquasys.daeau.materiel.domain.output

case class FileOutput(url: String, name: String, size: Long, lastModified: Long)
