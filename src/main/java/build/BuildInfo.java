package build;

import java.net.URL;
import java.util.Date;

/**
 * When this build was made: the time this class was compiled, read from its class file; the
 * start of the process where the class file cannot be read.
 */
public class BuildInfo {
    public static final Date buildDate = readBuildDate();

    private static Date readBuildDate() {
        try {
            URL classFile = BuildInfo.class.getResource("BuildInfo.class");
            long modified = classFile == null ? 0 : classFile.openConnection().getLastModified();
            if (modified > 0) return new Date(modified);
        } catch (Exception ignored) {
        }
        return new Date();
    }
}
