package dao

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.UserLayerDao
import model.UserLayer
import play.api.db.Database

/**
 * An implementation of the User layers DAO using anorm
 *
 * @param database the database
 */
class AnormUserLayerDao @Inject()(database: Database) extends UserLayerDao {

  /**
   * Get all user layers
   *
   * @return a list of all user layers
   */
  override def getUserLayers(): Seq[UserLayer] =
    database.withConnection { implicit connection =>
      // Rows with a null login or a null theme are included as well.
      SQL"SELECT * FROM utilisateurs_carto".as(UserLayer.parser.*)
    }

  /**
   * Get all users layers of a theme ID
   *
   * @param idTheme the theme ID
   * @return a list of all users layers information from the specified theme
   */
  override def getUserLayerByTheme(idTheme: Option[Int]): Seq[UserLayer] =
    // In SQL, a comparison with NULL never matches, so None needs its own IS NULL query rather
    // than a bound empty value.
    idTheme match {
      case Some(_) =>
        database.withConnection { implicit connection =>
          SQL"SELECT * FROM utilisateurs_carto where idtheme = $idTheme"
            .as(UserLayer.parser.*)
        }
      case _ =>
        database.withConnection { implicit connection =>
          SQL"SELECT * FROM utilisateurs_carto where idtheme is null"
            .as(UserLayer.parser.*)
        }
    }

  /**
   * Update an existing user layer in database
   *
   * @param userLayer user layer to update
   * @return the number of rows updated in the database
   */
  override def updateUserLayer(userLayer: UserLayer): Int = {

    // Returns 0 when no row matches theme, layer and login together; no row is created in that
    // case.
    database.withConnection { implicit connection =>
      SQL"""UPDATE utilisateurs_carto
                set visible = ${userLayer.visibility},
                    visiblepiezo = ${userLayer.piezometry},
                    visiblehydro = ${userLayer.hydrometry},
                    visiblequalito = ${userLayer.quality},
                    visiblepluvio = ${userLayer.pluviometry},
                    visibleaccueil = ${userLayer.homePage},
                    visiblereferentiels = ${userLayer.referencials},
                    visibleunitesprod = ${userLayer.productionUnit},
                    visibleunitesdistrib = ${userLayer.distributionUnit},
                    visibleinstallation = ${userLayer.installation}
                where idTheme = ${userLayer.themeId}
                and idCouche = ${userLayer.layerId}
                and login = ${userLayer.login}""".executeUpdate()
    }
  }

  /**
   * Insert a new user layer in database
   *
   * @param userLayer user layer to add
   * @return the number of rows inserted in the database
   */
  override def createUserLayer(userLayer: UserLayer): Int = {
    database.withConnection { implicit connection =>
      // Columns are named here, so this insert does not depend on the table's column order,
      // unlike the bulk insert in assignThemeToUsers.
      SQL"""INSERT INTO utilisateurs_carto(idtheme, idcouche, visible, visiblepiezo, visiblehydro, visiblequalito,
                 visiblepluvio, visibleaccueil, visiblereferentiels, visibleunitesprod, visibleunitesdistrib,
                 visibleinstallation, login) VALUES (${userLayer.themeId}, ${userLayer.layerId},
              ${userLayer.visibility}, ${userLayer.piezometry}, ${userLayer.hydrometry},
              ${userLayer.quality}, ${userLayer.pluviometry}, ${userLayer.homePage}, ${userLayer.referencials},
              ${userLayer.productionUnit}, ${userLayer.distributionUnit}, ${userLayer.installation},
              ${userLayer.login})""".executeUpdate()
    }
  }

  /**
   * Replace the user assignments of a theme by one visible row per given user and layer of the theme
   *
   * @param users   the user logins
   * @param themeId the theme ID
   * @return the number of rows inserted, or deleted when no user is given
   */
  override def assignThemeToUsers(users: Seq[String], themeId: Int): Int = {

    // Delete and insert run in one transaction, so a failed insert rolls back the delete and the
    // theme keeps its previous assignments.
    database.withTransaction { implicit connection =>
      // Only per-user rows are removed; rows of this theme with a null login are kept. When users
      // is empty, this deleted count is what the method returns.
      val res = SQL"DELETE FROM utilisateurs_carto WHERE idtheme = $themeId AND login IS NOT NULL"
        .executeUpdate()
      if (users.size > 0) {
        // Every user gets one row per layer linked to the theme, so 2 users and 3 layers give 6
        // tuples in one statement.
        val layersId: Seq[Int] = SQL"SELECT idcouche FROM carto_couches_liens WHERE idtheme = $themeId".as(int("idcouche").*)
        // Each tuple follows the table's column order: theme, layer, ten visibility flags all
        // true, then login. Single quotes in a login are doubled so it stays one SQL string
        // literal.
        val assignationList = users
          .map(user =>
            layersId
              .map(layerId => s"(${themeId},${layerId},true,true,true,true,true,true,true,true,true,true,'${user.replace("'", "''")}')")
              .mkString(","))
          .mkString(",")
        // #$ splices the text into the SQL as is instead of binding parameters. The statement
        // names no columns, so it depends on the table's physical column order matching the tuples
        // built above.
        if (layersId.isEmpty) 0 else SQL"INSERT INTO utilisateurs_carto VALUES #$assignationList".executeUpdate()
      } else res
    }
  }

  /**
   * Delete an user layer from database
   *
   * @param userLayer user layer to delete
   * @return the number of rows deleted in the database
   */
  override def deleteUserLayer(userLayer: UserLayer): Int = {
    // Returns 0 when no row matches theme, layer and login together.
    database.withConnection { implicit connection =>
      SQL"""DELETE FROM utilisateurs_carto where idTheme = ${userLayer.themeId}
                and idCouche = ${userLayer.layerId}
                and login = ${userLayer.login}""".executeUpdate()
    }
  }

  /**
   * Delete all user layers of a login
   *
   * @param login the user login
   * @return the number of rows deleted in the database
   */
  override def deleteUserLayers(login: String): Int = {
    database.withConnection { implicit connection =>
      // Removes this login's rows for every theme and layer.
      SQL"DELETE FROM utilisateurs_carto where login = $login".executeUpdate()
    }
  }

  /**
   * Get all users layers of a layer ID
   *
   * @param idLayer the layer ID
   * @return a list of all users layers information from the specified layer
   */
  override def getUserLayerByLayer(idLayer: Option[Int]): Seq[UserLayer] =
    // In SQL, a comparison with NULL never matches, so None needs its own IS NULL query rather
    // than a bound empty value.
    idLayer match {
      case Some(_) =>
        database.withConnection { implicit connection =>
          SQL"SELECT * FROM utilisateurs_carto where idcouche = $idLayer"
            .as(UserLayer.parser.*)
        }
      case _ =>
        database.withConnection { implicit connection =>
          SQL"SELECT * FROM utilisateurs_carto where idcouche is null"
            .as(UserLayer.parser.*)
        }
    }

  /**
   * Get all users layers of a layer ID and an user
   *
   * @param idLayer the layer ID
   * @param login   the user login
   * @return a list of all users layers information for the specified layer and user
   */
  override def getUserLayerByLayerAndUser(idLayer: Option[Int], login: Option[String]): Seq[UserLayer] =
    (idLayer, login) match {
      // A wildcard here means None only because the case with both values defined comes first.
      case (Some(_), Some(_)) =>
        database.withConnection { implicit connection =>
          SQL"""SELECT * FROM utilisateurs_carto where idcouche = $idLayer
                                 and login = $login
                               """
            .as(UserLayer.parser.*)
        }
      case (Some(_), _) =>
        database.withConnection { implicit connection =>
          SQL"""SELECT * FROM utilisateurs_carto where idcouche = $idLayer
                                 and login is null
                               """
            .as(UserLayer.parser.*)
        }
      case (_, Some(_)) =>
        database.withConnection { implicit connection =>
          SQL"""SELECT * FROM utilisateurs_carto where idcouche is null
                                 and login = $login
                               """
            .as(UserLayer.parser.*)
        }
      case _ =>
        database.withConnection { implicit connection =>
          SQL"""SELECT * FROM utilisateurs_carto where idcouche is null
                                 and login is null
                               """
            .as(UserLayer.parser.*)
        }
    }

  /**
   * Get all users layers of a theme ID and an user
   *
   * @param idTheme the theme ID
   * @param login   the user login
   * @return a list of all users layers information for the specified theme and user
   */
  override def getUserLayerByThemeAndUser(idTheme: Option[Int], login: Option[String]): Seq[UserLayer] = {
    (idTheme, login) match {
      // A wildcard here means None only because the case with both values defined comes first.
      case (Some(_), Some(_)) =>
        database.withConnection { implicit connection =>
          SQL"""SELECT * FROM utilisateurs_carto where idtheme = $idTheme
                                 and login = $login
                               """
            .as(UserLayer.parser.*)
        }
      case (Some(_), _) =>
        database.withConnection { implicit connection =>
          SQL"""SELECT * FROM utilisateurs_carto where idtheme = $idTheme
                                 and login is null
                               """
            .as(UserLayer.parser.*)
        }
      case (_, Some(_)) =>
        database.withConnection { implicit connection =>
          SQL"""SELECT * FROM utilisateurs_carto where idtheme is null
                                 and login = $login
                               """
            .as(UserLayer.parser.*)
        }
      case _ =>
        database.withConnection { implicit connection =>
          SQL"""SELECT * FROM utilisateurs_carto where idtheme is null
                                 and login is null
                               """
            .as(UserLayer.parser.*)
        }
    }
  }

  /**
   * Get all information about user layers data for a specified login
   *
   * @param login the user login
   * @return a list of user layers
   */
  override def getUserLayersByUser(login: String): Seq[UserLayer] =
    // Rows of this login from every theme are returned, with no filter on idtheme.
    database.withConnection { implicit connection =>
      SQL"""SELECT * FROM utilisateurs_carto where login = $login
               """
        .as(UserLayer.parser.*)
    }

  /**
   * Get all information about user layer data for a specified theme ID, layer ID and login
   *
   * @param idTheme the theme ID
   * @param idLayer the layer ID
   * @param login   the user login
   * @return a user layer information
   */
  override def getUserLayerByThemeAndLayerAndUser(idTheme: Option[Int], idLayer: Option[Int], login: Option[String]): Option[UserLayer] =
    (idTheme, idLayer, login) match {
      // Cases are tried in order, so a wildcard only stands for None once the Some combinations
      // above it are matched. Reordering them would send a defined value into an IS NULL query.
      case (Some(_), Some(_), Some(_)) =>
        database.withConnection { implicit connection =>
          SQL"""SELECT * FROM utilisateurs_carto where idtheme = $idTheme
                                         and idcouche = $idLayer and login = $login
                                       """
            .as(UserLayer.parser.singleOpt)
        }
      case (Some(_), Some(_), _) =>
        database.withConnection { implicit connection =>
          SQL"""SELECT * FROM utilisateurs_carto where idtheme = $idTheme
                                          and idcouche = $idLayer and login is null
                                       """
            .as(UserLayer.parser.singleOpt)
        }
      case (Some(_), _, Some(_)) =>
        database.withConnection { implicit connection =>
          SQL"""SELECT * FROM utilisateurs_carto where idtheme = $idTheme
                                         and idcouche is null and login = $login
                                       """
            .as(UserLayer.parser.singleOpt)
        }
      case (Some(_), _, _) =>
        database.withConnection { implicit connection =>
          SQL"""SELECT * FROM utilisateurs_carto where idtheme = $idTheme
                                         and idcouche is null and login is null
                                       """
            .as(UserLayer.parser.singleOpt)
        }
      case (_, Some(_), Some(_)) =>
        database.withConnection { implicit connection =>
          SQL"""SELECT * FROM utilisateurs_carto where idtheme is null
                                         and idcouche = $idLayer and login = $login
                                       """
            .as(UserLayer.parser.singleOpt)
        }
      case (_, Some(_), _) =>
        database.withConnection { implicit connection =>
          SQL"""SELECT * FROM utilisateurs_carto where idtheme is null
                                         and idcouche =$idLayer and login is null
                                       """
            .as(UserLayer.parser.singleOpt)
        }
      case (_, _, Some(_)) =>
        database.withConnection { implicit connection =>
          SQL"""SELECT * FROM utilisateurs_carto where idtheme is null
                                         and idcouche is null and login = $login
                                       """
            .as(UserLayer.parser.singleOpt)
        }
      case _ =>
        database.withConnection { implicit connection =>
          SQL"""SELECT * FROM utilisateurs_carto where idtheme is null
                                         and idcouche is null and login is null
                                       """
            .as(UserLayer.parser.singleOpt)
        }
    }

}
