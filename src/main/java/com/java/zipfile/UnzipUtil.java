/*
 * Streams a zip archive with ZipInputStream and writes each entry beneath a target directory,
 * creating directories as it goes. The constructor makes sure the target exists, and unzip
 * extracts every entry. isCloseUnzip then tells the caller whether the stream was read to the end
 * and closed. IO errors are printed rather than thrown, so that flag is the only failure signal.
 */
package com.java.zipfile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtil {
  private String mZipFile;

  private String mLocation;

  private boolean mCloseUnzip = false;

  /**
   * Entry names are appended to location directly, so location must end with a separator: /x/ch1/
   * plus a/b.png gives /x/ch1/a/b.png.
   */
  public UnzipUtil( String zipFile, String location ) {
    mZipFile = zipFile;
    mLocation = location;

    dirChecker( "" );
  }

  public boolean isCloseUnzip() {
    return mCloseUnzip;
  }

  public void unzip() {
    try {
      BufferedInputStream inBuffer = new BufferedInputStream( new FileInputStream( mZipFile ) );
      ZipInputStream zin = new ZipInputStream( inBuffer );

      ZipEntry ze = null;
      while ( ( ze = zin.getNextEntry() ) != null ) {
        if ( ze.isDirectory() ) {
          
          // Called here only so that a directory entry resolving outside the target throws; the
          // returned File is not needed.
          resolveEntry( ze.getName() );
          dirChecker( ze.getName() );
        } else {
          File target = resolveEntry( ze.getName() );
          target.getParentFile().mkdirs();
          BufferedOutputStream outBuffer = new BufferedOutputStream(
              new FileOutputStream( target ) );
          byte[] buffer = new byte[ 4096 ];
          int len;
          while( ( len = zin.read( buffer ) ) != -1 ) {
            outBuffer.write( buffer, 0, len );
          }         
          outBuffer.flush();
          outBuffer.close();
          

          zin.closeEntry();
        }
      }

      zin.close();

      // Reached only when every entry was written without an IOException; otherwise the flag stays
      // false.
      mCloseUnzip = true;
    } catch( FileNotFoundException fe ) {
      fe.printStackTrace();

    } catch( IOException ie ) {
      ie.printStackTrace();
    }
  }

  private File resolveEntry( String name ) throws IOException {
    String base = new File( mLocation ).getCanonicalPath();
    String prefix = base.endsWith( File.separator ) ? base : base + File.separator;
    File target = new File( mLocation + name );
    String path = target.getCanonicalPath();
    if( !path.equals( base ) && !path.startsWith( prefix ) ) {
      throw new IOException( "Zip entry outside target dir: " + name );
    }
    return target;
  }

  private void dirChecker( String dir ) {
    File f = new File( mLocation + dir );
    if( !f.isDirectory() ) {
      f.mkdirs();
    }
  }
}
