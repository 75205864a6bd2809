package ru.sydatro.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Properties;

import javax.swing.ImageIcon;

import ru.sydatro.UnexpectedException;

/**
 * Утилитные функции работы с файлами.
 */

public class FileMng {


    /**
     * Возвращает содержимое символьного потока в виде строки.
     * @param is поток.
     * @return содержимое потока is в виде строки.
     * @throws IOException ошибка ввода-вывода.
     */
    public static String readStream2String( InputStream is ) throws IOException {
        int c;
        char cc;
        BufferedReader br = null;

        try{
            br = new BufferedReader( new InputStreamReader( is ) );
            StringBuilder sb =  new StringBuilder(512);

            // Every '\r' is dropped, so "a\r\nb" becomes "a\nb" and lone carriage returns vanish
            // too. Characters decode with the platform default charset.
            while((c= br.read())!= -1){
                cc=(char)c;
                if((cc)!='\r')
                     sb.append(cc);
            }
            return (sb.toString());
        }finally{
                // Closing the reader also closes the caller's stream.
                if(br!=null) br.close();
        }
    }


    /**
     * Возвращает содержимое бинарного потока в виде массива байтов.
     * @param is поток.
     * @return содержимое потока is в виде байтового массива.
     * @throws IOException ошибка ввода-вывода.
     */
    public static byte[] readStream2ByteArray( InputStream is ) throws IOException {
        // Reads exactly as many bytes as available() reports at this point. If the stream ends
        // sooner, readFully throws EOFException. The stream is left open.
        int asize = is.available();

        // buffer size must be positive even for an empty stream
        DataInputStream dis = new DataInputStream( new BufferedInputStream( is, Math.max( asize, 1 ) ) );
        byte[] buff = new byte[asize];
        dis.readFully(buff);
        return buff;
    }


    /**
     * Возвращает содержимое файла в виде массива байтов.
     * @param fileName полное имя файла.
     * @return содержимое файла в байтовом массиве.
     * @throws IOException ошибка ввода-вывода.
     */
    public static byte[] readFile2ByteArray( String fileName ) throws IOException {
        // The file is closed here even if reading fails, because readStream2ByteArray leaves its
        // stream open.
        FileInputStream fr = null;
        try{
            fr=new FileInputStream(fileName);
            return readStream2ByteArray(fr);
        }finally{
             if(fr!=null) fr.close();
        }
    }

    /**
     * Возвращает содержимое файла в виде массива байтов.
     * @param file файл.
     * @return содержимое файла в байтовом массиве.
     * @throws IOException ошибка ввода-вывода.
     */
    public static byte[] readFile2ByteArray( File file ) throws IOException {
        FileInputStream fr = null;
        try{
            fr=new FileInputStream(file);
            return readStream2ByteArray(fr);
        }finally{
             if(fr!=null) fr.close();
        }
    }


    /**
     * Записывает содержимое массива байтов в выходной поток.
     * @param bytes содержимое байтового массива.
     * @param os выходной поток.
     * @throws IOException ошибка ввода-вывода.
     */
    public static void writeBytes2Stream( byte[] bytes, OutputStream os ) throws IOException {
        // No flush or close here; the caller owns os.
        DataOutputStream dos = new DataOutputStream( os );
        dos.write( bytes );
    }

    /**
     * Записывает содержимое массива байтов в файл.
     * @param bytes содержимое байтового массива.
     * @param fileName файл.
     * @throws IOException ошибка ввода-вывода.
     */
    public static void writeBytes2File(  byte[] bytes, String fileName ) throws IOException {
        writeBytes2File( bytes, new File( fileName ) );
    }

    /**
     * Записывает содержимое массива байтов в файл.
     * @param bytes содержимое байтового массива.
     * @param file файл.
     * @throws IOException ошибка ввода-вывода.
     */
    public static void writeBytes2File( byte[] bytes, File file ) throws IOException {
        FileOutputStream fos = null;
        try{
            fos = new FileOutputStream( file );
            writeBytes2Stream( bytes, fos );
        } finally {
             if(fos!=null) fos.close();
        }
    }

    /**
     * Возвращает содержимое стандартного текстового файла в виде строки.
     * Если имя начинается с "classpath:", файл ищется в classpath'e,
     * иначе читается из файловой системы.
     * @param fName имя искомого файла.
     * @return содержимое искомого файла в виде строки.
     * @throws IOException в случае ошибки.
     */
    public static String readFile2StringFromStatedLocation( String fName ) throws IOException {
        boolean cp = false;
        // For example, "classpath:conf/a.txt" reads "conf/a.txt" from the system classpath, while
        // any other name is a file system path. A null name throws NullPointerException.
        if( fName.startsWith( "classpath:" ) ) {
            cp = true;
            fName = fName.substring( "classpath:".length() );
        }
        return cp ? readFile2StringFromClassPath( fName ) : readFile2String( fName );
    }

    /**
     * Возвращает содержимое стандартного текстового файла в виде строки.
     * @param fileName полное имя файла.
     * @return содержимое файла в виде строки.
     * @throws IOException ошибка ввода-вывода.
     */
    public static String readFile2String( String fileName ) throws IOException {
        FileInputStream fr = null;
        try{
            fr=new FileInputStream(fileName);
            return readStream2String(fr);
        }finally{
             if(fr!=null) fr.close();
        }
    }

    /**
     * Возвращает поток - InputStream для файла fileName в classpath'е.
     * @param fileName файл.
     * @return поток.
     * @throws IOException ошибка ввода-вывода.
     */
    public static InputStream getInputStreamFromClassPath( String fileName ) throws IOException {
        // Only the system class loader is searched, so resources that only other loaders can see
        // are not found. The caller must close the returned stream.
        URL url = ClassLoader.getSystemResource( fileName );
        if( url != null ) return ClassLoader.getSystemResource(fileName).openStream();
        else throw new IOException( "can not get URL for fileName=" + fileName );
    }

    /**
     * Возвращает Properties для файла fileName в classpath'е.
     * @param fileName файл.
     * @return сформированный по fileName Properties.
     * @throws IOException ошибка ввода-вывода.
     */
    public static Properties getPropertiesFromClassPath( String fileName ) throws IOException {
        Properties p = new Properties();
        // Properties.load reads the stream as ISO-8859-1 with escapes.
        p.load( getInputStreamFromClassPath( fileName ) );
        return p;
    }

    /**
     * Возвращает содержимое стандартного текстового файла в виде строки.
     * Файл ищется в classpath'e.
     * @param fileName имя искомого файла.
     * @return содержимое искомого файла в виде строки.
     * @throws IOException в случае ошибки.
     */
    public static String readFile2StringFromClassPath(String fileName) throws IOException {
        InputStream s = null;
        try{
            // Null or empty names fail with UnexpectedException rather than IOException. The
            // message shows "<NULL>" or "<EMPTY>" in place of the name.
            if(fileName == null || fileName.equals( "" )) {
                fileName = fileName == null ? "<NULL>" : "<EMPTY>";
                throw new UnexpectedException(FileMng.class, "недопустимое имя файла для метода readFile2StringFromClassPath(" + fileName + ")");
            }
            URL fileURL = ClassLoader.getSystemResource(fileName);
            if(fileURL == null){
                throw new UnexpectedException(FileMng.class, "не удалось получить URL для ресурса: '" +fileName + "'!");
            }
            return readStream2String( s = fileURL.openStream() );
        }finally{
           // Close failures are ignored so they cannot replace the result or the original
           // exception. On the normal path readStream2String has already closed the stream.
           try{ if(s!=null) s.close();
             }catch(Exception ex){}
        }
    }


    /**
     * Записывает str в выходной поток os в виде строки.
     * @param str строка текста.
     * @param os выходной поток.
     * @throws IOException ошибка ввода-вывода.
     */
    public static void writeString2Stream( String str, OutputStream os ) throws IOException {
        // Uses the platform default charset. Closing the writer also closes os, so the caller's
        // stream is closed after this call.
        OutputStreamWriter osw = new OutputStreamWriter( os );
        osw.write( str );
        osw.flush();
        osw.close();

    }

    /**
     * Записывает str в файл в виде строки.
     * @param str строка текста.
     * @param fileName файл.
     * @param append признак необходимости дописывания в файл.
     * @throws IOException ошибка ввода-вывода.
     */
    public static void writeString2File( String str, String fileName, boolean append ) throws IOException {
        FileOutputStream fos = null;
        try{
            fos = new FileOutputStream( fileName, append );
            writeString2Stream( str, fos );
        } finally {
            // writeString2Stream has already closed fos, so this second close has no effect.
            if(fos!=null) fos.close();
        }
    }

    /**
     * Возвращает искомое изображение.
     * <p>
     * Изображение загружается как ресурс системного classpath'а;
     * если это не удалось, возвращается пустое безымянное изображение - new ImageIcon().
     * 
     * @param name имя изображения.
     * @return искомое изображение.
     */
    public static ImageIcon getImageFromClassPath( String name ) {
        // Never returns null: a missing resource or a failure while loading yields an empty
        // ImageIcon.
        ImageIcon ret = null;
        URL imageURL = null;

        // пытаемся найти изображение как ресурс classpath'а
        try {
            imageURL = ClassLoader.getSystemResource( name ); // работаем с БАЗОВЫМ classpath'ом
            if( imageURL != null ) {
                ret = new ImageIcon( imageURL );
            }
        } catch(Exception ex) {
            // все плохо, но пока чо-нить придумаем... будем делать "дефолтное" изображение
        }
        if( ret == null ) ret = new ImageIcon();
        return ret;
    }

    /**
     * Never returns null. If constructing the icon throws, an empty ImageIcon is returned instead.
     */
    public static ImageIcon getImageFromFile( String name ) {
        ImageIcon ret = null;
        try {
            ret = new ImageIcon( name );
            return ret;
        } catch(Exception ex) {
            // все плохо, но пока чо-нить придумаем... будем делать "дефолтное" изображение
        }

        if( ret == null ) ret = new ImageIcon();
        return ret;
    }
}
