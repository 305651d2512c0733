import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the game's text resources.
 */
public class BsIoUtil {

	/** returns the first count labels of the resource at path, one label a line, in the given encoding */
	public static String[] getParsedLanguage(String path, String encoding, int count) {
		String[] labels = new String[count];
		try {
			InputStream is = BsIoUtil.class.getResourceAsStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int ch;
			while ((ch = is.read()) != -1) {
				bytes.write(ch);
			}
			is.close();
			String text = new String(bytes.toByteArray(), encoding);
			int start = 0;
			for (int i = 0; i < count && start <= text.length(); i++) {
				int end = text.indexOf('\n', start);
				if (end == -1) end = text.length();
				String line = text.substring(start, end);
				if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
				labels[i] = line;
				start = end + 1;
			}
		} catch (IOException e) {
		}
		return labels;
	}
}
