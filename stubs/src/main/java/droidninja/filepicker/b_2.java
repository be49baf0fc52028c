package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Stand-in for the file picker library's builder (not served by Maven Central), under the shrunk
 * names the app uses: a() getInstance, a(int) max count, b(int) activity theme, a(list) already
 * selected paths, a(boolean) document support, a(title, extensions, icon) a file type to offer,
 * a(activity) pick. The picked files come back to the activity's onActivityResult under request
 * code 234 as local paths in the string list extra "SELECTED_DOCS".
 */
public class b_2 {

    static final int REQUEST_CODE_DOC = 234;
    static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_THEME = "THEME";
    static final String EXTRA_EXTENSIONS = "EXTENSIONS";

    private int maxCount = 1;
    private int theme;
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private boolean docSupport = true;
    private final ArrayList<String> extensions = new ArrayList<>();

    public static b_2 a() {
        return new b_2();
    }

    public b_2 a(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public b_2 b(int theme) {
        this.theme = theme;
        return this;
    }

    public b_2 a(ArrayList<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
        return this;
    }

    /**
     * Document support offers the common document types besides the ones added with
     * a(title, extensions, icon).
     */
    public b_2 a(boolean docSupport) {
        this.docSupport = docSupport;
        return this;
    }

    /**
     * The title and icon arguments are ignored here; the library shows them as the label and icon
     * of the added file type.
     */
    public b_2 a(String title, String[] extensions, int icon) {
        for (String extension : extensions) {
            this.extensions.add(extension);
        }
        return this;
    }

    public void a(Activity activity) {
        ArrayList<String> offered = new ArrayList<>(extensions);
        if (docSupport) {
            for (String extension : new String[]{".pdf", ".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx", ".txt"}) {
                offered.add(extension);
            }
        }
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, Math.max(maxCount - selectedPaths.size(), 1));
        intent.putExtra(EXTRA_THEME, theme);
        intent.putStringArrayListExtra(EXTRA_EXTENSIONS, offered);
        activity.startActivityForResult(intent, REQUEST_CODE_DOC);
    }
}
