/*
 * Writes Java objects, raw bytes or strings into JDBC Blob and Clob values through vendor-specific
 * extractors. A single shared instance is created lazily by get. The vendor is chosen from the LOB
 * implementation's package name, and each vendor's extractor is created once and cached by key.
 * Only packages containing "oracle" are handled; any other LOB raises UnexpectedException.
 */
package ru.sydatro.db;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.HashMap;

import ru.sydatro.UnexpectedException;

public class LobUtils {
   /**
    * Created on the first call to get and reused afterwards.
    */
   private static LobUtils lobUtils;

   public static LobUtils get() {
      if(lobUtils==null) lobUtils = new LobUtils();
      return lobUtils;
   }

   private LobUtils() {}

   @SuppressWarnings({"unchecked"})
   private HashMap blobVendors = new HashMap(3);
   @SuppressWarnings({"unchecked"})
   private HashMap clobVendors = new HashMap(3);

   public BlobOutputStreamExtractor getBlobOutputStreamExtractor(Blob b) {
      // Matches any implementation whose package name contains "oracle" anywhere.
      if(b.getClass().getPackage().getName().indexOf("oracle")>=0) {
         BlobOutputStreamExtractor  ret = (BlobOutputStreamExtractor)blobVendors.get("oracle");
         if(ret==null) {
            blobVendors.put("oracle",ret = new ru.sydatro.db.oracle.BlobOutputStreamExtractor());
         }
         return ret;
      } else throw new UnexpectedException(this,"Unknown blob`s vendor:"+b);
   }

   public void putObject2Blob(Blob b, Serializable o) throws SQLException, IOException {
      // The object is written with Java serialization, so the Blob then holds a serialization
      // stream and not the object's own bytes.
      final ObjectOutputStream oos = new ObjectOutputStream(
         getBlobOutputStreamExtractor(b).getBlobOutputStream(b)
      );
      oos.writeObject(o);
      // Closing the object stream also closes the extractor's stream, so it is not left open
      // afterwards.
      oos.close();
   }

   public void putBytes2Blob(Blob b, byte[] bytes) throws SQLException, IOException {
      final DataOutputStream dos = new DataOutputStream(
         getBlobOutputStreamExtractor(b).getBlobOutputStream(b)
      );
      dos.write(bytes);
      dos.close();
   }

   public ClobOutputStreamExtractor getClobOutputStreamExtractor(Clob c) {
      if(c.getClass().getPackage().getName().indexOf("oracle")>=0) {
         ClobOutputStreamExtractor  ret = (ClobOutputStreamExtractor)clobVendors.get("oracle");
         if(ret==null) {
            clobVendors.put("oracle",ret = new ru.sydatro.db.oracle.ClobOutputStreamExtractor());
         }
         return ret;
      } else throw new UnexpectedException(this,"Unknown blob`s vendor:"+c);
   }

   public void putString2Clob(Clob c, String s) throws SQLException, IOException {
      Writer w = getClobOutputStreamExtractor(c).
         getClobWriter(c);
      w.write(s);
      // Flushed before closing so buffered characters reach the Clob writer.
      w.flush();
      w.close();
   }

}
