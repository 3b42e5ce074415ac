package sid.maibach.quantumcloud;

/**
 * Has no members and is not referenced by the other classes.
 */
class Placeholder {

}
