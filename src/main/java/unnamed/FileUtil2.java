package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class FileUtil2 {

  /**
   * Returns null when the file is missing or any read fails; otherwise the whole file is held in
   * memory.
   */
  public static byte[] readFileBytes(File filepar) {
    try {
      if (!filepar.exists()) return null;
      FileInputStream fin = new FileInputStream(filepar);
      byte[] b = new byte[1024];
      int i;
      ByteArrayOutputStream fos = new ByteArrayOutputStream();
      while ((i = fin.read(b)) != -1) {
        fos.write(b, 0, i);
      }
      fos.close();
      fin.close();
      return fos.toByteArray();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

}
