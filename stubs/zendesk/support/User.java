// Stand-in for the Zendesk Support SDK (zendesk.support, not served by any registry): the author of
// a comment, the requester or a support agent (no photos here).
package zendesk.support;

public class User {
    private final Long id;
    private final boolean agent;

    User(Long id, boolean agent) {
        this.id = id;
        this.agent = agent;
    }

    public Long getId() {
        return id;
    }

    public boolean isAgent() {
        return agent;
    }

    public Attachment getPhoto() {
        return null;
    }
}
