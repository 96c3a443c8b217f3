/* Stand-in for the host platform's temp file cache: files under the temp folder. */
package kd.bos.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TempFileCache {

    /** Writes the stream to a new file named after name under java.io.tmpdir and gives its file: URL. */
    public String saveAsUrl(String name, InputStream in, int timeout) {
        try {
            // The timeout is ignored here, so the file is kept, unlike the host platform's cache,
            // which drops it after the timeout.
            File dir = Files.createTempDirectory("tempfile").toFile();
            File file = new File(dir, new File(name).getName());
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file.toURI().toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
