/*
 * Immutable carrier for one issuer record, with every field set once in the constructor from the
 * argument of the matching name. It holds identifiers, the issuer's type and code, host and port
 * kept as strings, display name, logo and description, plus a secret and a key. The arguments are
 * positional strings, so callers must pass them in exactly the declared order.
 */
package com.norvefen.model.event;

public class IssuerEvent {
    public final String id;
    public final String app;
    public final String issuer_type;
    public final String issuer_code;
    public final String issuer_host;
    public final String issuer_port;
    public final String name;
    public final String logo;
    public final String description;
    public final String issuer_secret;
    public final String issuer_key;

    public IssuerEvent(String _id, String _app, String _issuer_type, String _issuer_code, String _issuer_host, String _issuer_port, String _name, String _logo, String _description,
            String _issuer_secret, String _issuer_key) {
        this.id = _id;
        this.app = _app;
        this.issuer_type = _issuer_type;
        this.issuer_code = _issuer_code;
        this.issuer_host = _issuer_host;
        this.issuer_port = _issuer_port;
        this.name = _name;
        this.logo = _logo;
        this.description = _description;
        this.issuer_secret = _issuer_secret;
        this.issuer_key = _issuer_key;
    }
}
