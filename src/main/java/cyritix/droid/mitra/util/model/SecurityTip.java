package cyritix.droid.mitra.util.model;

import java.util.ArrayList;

/**
 * One entry of tips.json: inline content, a PDF address or a list of image addresses.
 */
public class SecurityTip {
    String title, content, pdf;
    ArrayList<String> security_image;

    public String getContent() {
        return content;
    }

    public String getPdf() {
        return pdf;
    }

    public ArrayList<String> getSecurity_image() {
        return security_image;
    }

    @Override
    public String toString() {
        return title;
    }
}
