package constants

import model.UserView

object UserViewConstant {
  // Default panels, all visible, when neither the login nor the generic views have any
  val getUserView: Seq[UserView] = Seq("HOME", "MAP", "STATIONS", "NEWS", "KEYFIGURES").map(UserView(None, _, true))
}
