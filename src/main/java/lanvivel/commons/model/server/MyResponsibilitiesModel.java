package lanvivel.commons.model.server;

/**
 * A user who nominated this user: the nomination record seen from the nominee's side, its
 * creator being the dependent user.
 */
public class MyResponsibilitiesModel extends MyNomineeModel {
}
