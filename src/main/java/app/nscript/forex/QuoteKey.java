/*
 * Bundles a login, password, account type, success flag and license detail, and serves as a hash
 * key whose identity is only login, password and account type.
 */
package app.nscript.forex;

public class QuoteKey {
    String login;
    String password;
    int accountType;
    boolean success;
    String licenseDetail;

    public QuoteKey(String login, String password, int accountType, boolean success, String licenseDetail) {
        this.login = login;
        this.password = password;
        this.accountType = accountType;
        this.success = success;
        this.licenseDetail = licenseDetail;
    }

    /**
     * Keys are equal when login, password and account type match. Success and license detail are
     * not compared.
     */
    @Override
    public boolean equals(Object o) {
        QuoteKey quoteKey = (QuoteKey) o;
        if (login.equals(quoteKey.login)
                && password.equals(quoteKey.password)
                && accountType == quoteKey.accountType) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so two keys that differ only in success or
        // license detail share a hash and match.
        return java.util.Objects.hash(login, password, accountType);
    }
}
