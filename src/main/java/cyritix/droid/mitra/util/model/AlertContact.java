package cyritix.droid.mitra.util.model;

/**
 * A contact picked for a scheduled alert, kept as JSON in the alert's contacts column.
 */
public class AlertContact {
    String name, phone;

    public AlertContact(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
