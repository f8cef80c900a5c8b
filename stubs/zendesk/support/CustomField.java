// Stand-in for the Zendesk Support SDK (zendesk.support, not served by any registry): a ticket
// field by its numeric id.
package zendesk.support;

public class CustomField {
    private final Long id;
    private final String valueString;

    public CustomField(Long id, String valueString) {
        this.id = id;
        this.valueString = valueString;
    }

    public Long getId() {
        return id;
    }

    public String getValueString() {
        return valueString;
    }
}
