-- Schema of the users service (PostgreSQL): the service's own tables, then those of the DAOs in stubs/.
SET client_min_messages TO WARNING;
CREATE TABLE IF NOT EXISTS utilisateurs_carto (
  idtheme INT,
  idcouche INT,
  visible BOOLEAN,
  visiblepiezo BOOLEAN,
  visiblehydro BOOLEAN,
  visiblequalito BOOLEAN,
  visiblepluvio BOOLEAN,
  visibleaccueil BOOLEAN,
  visiblereferentiels BOOLEAN,
  visibleunitesprod BOOLEAN,
  visibleunitesdistrib BOOLEAN,
  visibleinstallation BOOLEAN,
  login VARCHAR
);
CREATE TABLE IF NOT EXISTS carto_couches_liens (idtheme INT, idcouche INT);
CREATE TABLE IF NOT EXISTS utilisateurs_parametres (
  login VARCHAR NOT NULL,
  parametre VARCHAR NOT NULL,
  valeur VARCHAR,
  PRIMARY KEY (login, parametre)
);
CREATE TABLE IF NOT EXISTS utilisateurs_vues (login VARCHAR, panel VARCHAR NOT NULL, visible BOOLEAN NOT NULL);
CREATE TABLE IF NOT EXISTS utilisateurs (login VARCHAR PRIMARY KEY, name VARCHAR, is_admin VARCHAR, metadata VARCHAR,
  labo VARCHAR, consultant VARCHAR, technician VARCHAR, administrator VARCHAR, project_manager VARCHAR,
  contact_code DOUBLE PRECISION, password VARCHAR, reset_password VARCHAR, begin_date TIMESTAMP, password_date TIMESTAMP,
  end_date TIMESTAMP, update_date TIMESTAMP, login_maj VARCHAR, start_page VARCHAR, connexion_attempts INTEGER);
CREATE TABLE IF NOT EXISTS statistiques (kind VARCHAR NOT NULL, login VARCHAR NOT NULL, statistic_date TIMESTAMP NOT NULL,
  event_type VARCHAR NOT NULL, module VARCHAR, value VARCHAR);
CREATE TABLE IF NOT EXISTS utilisateurs_favoris (login VARCHAR, identifiant VARCHAR, station_type INTEGER,
  PRIMARY KEY (login, identifiant, station_type));
CREATE TABLE IF NOT EXISTS utilisateurs_filtres (id SERIAL PRIMARY KEY, login VARCHAR NOT NULL, module VARCHAR NOT NULL,
  code_list VARCHAR NOT NULL, name VARCHAR NOT NULL, filter_selection TEXT);
CREATE TABLE IF NOT EXISTS utilisateurs_habilitations (login VARCHAR, habilitation VARCHAR, PRIMARY KEY (login, habilitation));
CREATE TABLE IF NOT EXISTS utilisateurs_stations (login VARCHAR, station_type VARCHAR, station_id INTEGER,
  PRIMARY KEY (login, station_type, station_id));
CREATE TABLE IF NOT EXISTS utilisateurs_messages (id SERIAL PRIMARY KEY, login VARCHAR NOT NULL, message TEXT NOT NULL,
  id_cms INTEGER, date_message TIMESTAMP, login_maj VARCHAR);
CREATE TABLE IF NOT EXISTS utilisateurs_messages_dest (id SERIAL PRIMARY KEY, login VARCHAR NOT NULL, dest VARCHAR NOT NULL,
  message TEXT NOT NULL, date_message TIMESTAMP);
CREATE TABLE IF NOT EXISTS parametres_sieau (module VARCHAR, parameter VARCHAR, value VARCHAR, PRIMARY KEY (parameter, module));
CREATE TABLE IF NOT EXISTS mobiles_notifications (login VARCHAR, token VARCHAR, platform VARCHAR, PRIMARY KEY (login, token));
CREATE TABLE IF NOT EXISTS parametres (parameter VARCHAR PRIMARY KEY, value VARCHAR);
CREATE TABLE IF NOT EXISTS contacts (code SERIAL PRIMARY KEY, nom VARCHAR NOT NULL, email VARCHAR, telephone VARCHAR, mobile VARCHAR);
