/*
 * Static file helpers that copy and delete files and folders, write text files, read whole streams
 * into strings, extract ZIP archives into memory or onto disk, stream input to a file with
 * progress callbacks, zip a file or a folder's files, and derive download names and extensions
 * from URLs and MIME types. The class keeps no state beyond its constants. Download names come
 * from the app name resource plus a URL hash, and isDocumentExistent looks for them in FOLDER_NAME
 * under external storage. unzipFile passes every entry name through resolveZipEntry, so extracted
 * paths must stay under the target folder. Several methods catch their exceptions and report
 * failure as false or an empty string.
 */
package com.dralatix.utility;

import android.content.Context;
import android.os.Environment;

import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class IOUtility {
	
	/**
	 * Slashes on both sides let getFilePath and isDocumentExistent put this directly between the
	 * storage root path and a file name.
	 */
	public static final String FOLDER_NAME = "/DralaTix/"; 
	public static final String TAG = IOUtility.class.getName();
	
	/**
	 * Recurses depth-first: a folder is recreated with mkdir, which makes one level only, so the
	 * target's parent must already exist; each plain file is copied over whatever is at the target
	 * path.
	 */
	public static void copyFileOrDirectory(File sourceLocation , File targetLocation) throws IOException {
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}

			String[] children = sourceLocation.list();
			for (int i=0; i<children.length; i++) {
				copyFileOrDirectory(new File(sourceLocation, children[i]),
						new File(targetLocation, children[i]));
			}

		} else {

			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = new FileOutputStream(targetLocation);

			// Copy the bits from input stream to output stream
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
	}
	
	/**
	 * File.delete removes a file or an empty folder only; the boolean tells the caller whether
	 * anything was removed.
	 */
	public static boolean deleteFile(final String filePath) {
		File aFile = new File(filePath);
		return aFile.delete();
	}

	@SuppressWarnings("unused")
	private static void delete(File f) throws IOException {
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				delete(c);
			}
		}
		if (!f.delete()) {
			throw new FileNotFoundException("Failed to delete file: " + f);
		}
	}
	
	/**
	 * Any existing file is removed first, so the result holds only outputText plus the line
	 * separator that println adds; true only when no IOException occurred.
	 */
	public static boolean createTextFile(String pathToFile, String outputText) {
		
		boolean result = false;
		
		File aFile = new File(pathToFile);
		
		if (aFile.exists()) {
			aFile.delete();
		}
		
		try {
			aFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(aFile);
			PrintStream ps = new PrintStream(fos);
			ps.println(outputText);
			ps.close();
			result = true;
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static void writeContentsToFile(String fileLocation, String contents) throws IOException {
		File f = new File(fileLocation);
		// The file is registered for removal when the VM exits normally; FileWriter then truncates
		// or creates it and writes with the default charset.
		f.deleteOnExit();
		FileWriter fw = new FileWriter(fileLocation);
		BufferedWriter out = new BufferedWriter(fw);
		out.write(contents);
		out.close();
	}
	
	/**
	 * Reads until end of stream and decodes with the platform default charset; any failure is
	 * logged and yields "", so an empty stream and a failed read look the same, and the input
	 * stream is left open for the caller to close.
	 */
	public static String getStreamContents(Context context, InputStream inputStream) {
		String contents = "";
		try {
			ByteArrayOutputStream stringOutPut = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int length; (length = inputStream.read(buffer)) > 0;) {
				stringOutPut.write(buffer, 0, length);
			}
			contents = new String(stringOutPut.toByteArray());
			stringOutPut.close();
		} catch (Exception e) {
			e.printStackTrace();
			QL.tag(TAG).e(e.getMessage());
			return "";
		}
		return contents;
	}
	
	/**
	 * Concatenates all file entries in archive order into one string, skipping folder entries; for
	 * example, entries holding "ab" and "cd" give "abcd".
	 */
	public static String uncompressStreamContents(Context context, InputStream inputStream) {
		String contents = "";
		try {
			ByteArrayOutputStream stringOutPut = new ByteArrayOutputStream();
			BufferedOutputStream dest = null;
			int count;
			byte data[] = new byte[2048];
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				QL.tag(TAG).d("Extracting: " +entry);
				if (entry.isDirectory()) {
					QL.tag(TAG).d("Skipping to directory: " + entry.getName());
					continue;
				}
				dest = new BufferedOutputStream(stringOutPut, 2048);
				while ((count = zis.read(data, 0, 2048)) != -1) {
					dest.write(data, 0, count);
				}
				dest.flush();
				// Closing dest also closes stringOutPut, but closing a ByteArrayOutputStream has
				// no effect, so later entries can still be appended to it.
				dest.close();
			}
			zis.close();
			
			contents = new String(stringOutPut.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			QL.tag(TAG).e(e.getMessage());
			return "";
		}
		return contents;
	}
	
	/**
	 * The callback gets the running byte total after each chunk; a 2500-byte stream read in full
	 * 1024-byte chunks reports 1024, 2048, then 2500, followed by onFileWriteCompleted.
	 */
	public static boolean writeStreamTo(InputStream input, String path, IOUtilityWriteStreamCallback callback) throws Exception {
		int writeSize = 0;
		boolean result = true;
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = input.read(buffer)) > 0){
				out.write(buffer, 0, length);
				writeSize += length;
				if (callback != null) {
					callback.onFileWrite(writeSize);
				}
			}
			out.close();
		} catch(Exception ex) {
			QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).e(String.format("Could not read data from input string to path %s", path), ex);
			result = false;
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				
			}
			
			 // The partial file is removed and the exception rethrown; the finally block still
			 // runs but, with result false, skips onFileWriteCompleted, so a normal return always
			 // means true.
			 new File(path).delete();
            throw ex;
		} finally {
			if (callback != null) {
				if (result) {
					callback.onFileWriteCompleted();
				}
			}
			
		}
		return result;
	}
	
	
	/**
	 * The trailing slash makes store + entryName a child path; returns true after every entry is
	 * written, false on any I/O failure, including an entry that resolveZipEntry rejects.
	 */
	public static boolean unzipFile(String store, String path) {
		if (!store.endsWith("/")) {
			store += "/";
		}
		int count;
		int BUFFER = 2048;
		try
		{
			BufferedOutputStream dest = null;
			FileInputStream fis = new FileInputStream(path);
		   ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
		   ZipEntry entry;
		   while((entry = zis.getNextEntry()) != null) {
		      System.out.println();
		      QL.tag(TAG).d("Extracting: " +entry);
		     
		      byte data[] = new byte[BUFFER];
		      if(entry.isDirectory())
		      {
		    	 QL.tag(TAG).d("Extracting to directory: " + entry.getName()); 
		    	 resolveZipEntry(store, entry.getName()).mkdirs();
		    	 continue;
		      }
		      else
		      {
		         // Write the files to the disk	  					
		         FileOutputStream fos = new FileOutputStream(resolveZipEntry(store, entry.getName()));
		         dest = new BufferedOutputStream(fos, BUFFER);
		         while ((count = zis.read(data, 0, BUFFER)) != -1) {
					 dest.write(data, 0, count);
				 }
		         dest.flush();
		         dest.close();
		      }
		   }
		   zis.close();
		   return true;
		   
		} catch(FileNotFoundException e) {
		    e.printStackTrace();
		} catch(IOException e) {
		    e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Both paths are made canonical so that ".." segments are resolved; with store "/data/x/" and
	 * entry "../y.txt" the target becomes "/data/y.txt", which fails the prefix test and throws.
	 */
	private static File resolveZipEntry(String store, String entryName) throws IOException {
		File base = new File(store).getCanonicalFile();
		File target = new File(store + entryName);
		String targetPath = target.getCanonicalPath();
		String basePath = base.getPath();
		// Comparing against the base plus a separator keeps a sibling such as "/data/xy/a" from
		// passing as inside "/data/x".
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		}
		return target;
	}
	
	/**
	 * Joins the external storage root, FOLDER_NAME and the hashed name from
	 * getUniqueFileNameForDownload.
	 */
	public static String getFilePath(Context context, String url) {
		File dir = Environment.getExternalStorageDirectory();
		String docFileName = getUniqueFileNameForDownload(context, url);
		return dir.getPath() + FOLDER_NAME + docFileName; 
	}
	
	public static String getUniqueFileNameForDownload(Context context, String url) {
		// URLs starting with "https" also pass this test and are left as they are.
		if(!url.startsWith("http")) {
			url = "http://" + url;
		}
		File dir = Environment.getExternalStorageDirectory();
		int indexOfLastSlash = url.lastIndexOf("/");
		String docFileName = url.substring( indexOfLastSlash + 1 );

		int indexOfQuestionMark = docFileName.lastIndexOf("?");
		docFileName = docFileName.substring( indexOfQuestionMark + 1 );
		docFileName = docFileName.replace(" ", "_");
		docFileName = docFileName.replace(".", "_");
		
		// Add a HashCode to the FileName to ensure uniqueness
		String docHash = String.valueOf(url.hashCode());
		docFileName = context.getString(R.string.AppName) + "_" + docHash;				
		
		return docFileName;
	}
	
	public static boolean isDocumentExistent(Context context, String docUrl) {
		if(!docUrl.startsWith("http")) {
			docUrl = "http://" + docUrl;
		}
		File dir = Environment.getExternalStorageDirectory();
		
		// Add a HashCode to the FileName to ensure uniqueness
		String docFileName = getUniqueFileNameForDownload(context, docUrl);	
		
		File files = new File(dir.getPath() + FOLDER_NAME);
		if(!files.exists()) {
			// The download folder is created here if missing, so a listing can follow.
			files.mkdirs();
		}

		File[] fileList = files.listFiles(new SearchFile(docFileName));
		File documentFile = null;
		if(fileList != null && fileList.length != 0) {
			documentFile = fileList[0];
			if(fileList.length > 1) {
				QL.tag(TAG).e("There are more than one file named : " +docFileName+ " in the folder "+dir.getPath() + FOLDER_NAME);
			}				
		}
				
		if(documentFile != null && documentFile.isDirectory()) {
			// Only an empty folder can be deleted, so a non-empty match survives and still makes
			// the method return true.
			documentFile.delete();
		}
		if(documentFile == null || !documentFile.exists()) {
			return false;
		} else {
			return true;
		}			
	}
	
	@SuppressWarnings("resource")
	public static void zipFile(File sourceFile, File targetFile) {
		try  {
			  ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetFile)));
			  byte[] buffer = new byte[8192];
			  int read = 0;
			  
			  // When source and target share a name nothing is archived; the entry is named by the
			  // bare file name, without folders.
			  if (!sourceFile.getName().equals(targetFile.getName())) {
				  FileInputStream in = new FileInputStream(sourceFile);
				  ZipEntry entry = new ZipEntry(sourceFile.getName());
				  zos.putNextEntry(entry);
				  while (-1 != (read = in.read(buffer))) {
					  zos.write(buffer, 0, read);
				  }
				  in.close();
				  zos.close();
			  }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("resource")
	public static void zipAllFilesInDirectory(File logbackLogDirectory, File targetFile) {
		try  {
			  ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetFile)));
			  byte[] buffer = new byte[8192];
			  int read = 0;
			  
			  File[] files = logbackLogDirectory.listFiles();
			  for(int i = 0; i < files.length; i++){
				  File f = files[i];
				  // Skipping the target's name keeps an archive written into the same folder from
				  // including itself; entries are flat, named by file name only.
				  if (!f.getName().equals(targetFile.getName())) {
					  FileInputStream in = new FileInputStream(f);
					  ZipEntry entry = new ZipEntry(f.getName());
					  zos.putNextEntry(entry);
					  while (-1 != (read = in.read(buffer))) {
						  zos.write(buffer, 0, read);
					  }
					  in.close();
				  }
			  }
			  zos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For "/s/doc" and "application/pdf" this returns "/s/doc.pdf"; a null MIME type leaves the
	 * path unchanged.
	 */
	public static File getFileWithPathAndMimeType(String pathToFile, String mimeType) {
		String potentialDonwnloadedName = pathToFile;
		String fileType = getContentType(mimeType);
        if(fileType != null && !pathToFile.endsWith(fileType)) {
            potentialDonwnloadedName += fileType;
        }
		File mapFileWithMimeTypeExtension = new File(potentialDonwnloadedName);
		return mapFileWithMimeTypeExtension;
	}
	
	public static String getContentType(String contentType) {
    	String type;
        if(contentType != null) {        	
        	int indexOfSlash = contentType.lastIndexOf("/");
        	type = contentType.substring( indexOfSlash + 1 );
        	type = "." + type;
        	// The spreadsheet and presentation checks must stay ahead of the generic
        	// officedocument check, which would otherwise map them to ".docx".
        	if(type.contains(".vnd.openxmlformats-officedocument.spreadsheetml")) {
        		type = ".xlsx";
        	} else if(type.contains(".vnd.openxmlformats-officedocument.presentationml")) {
        		type = ".pptx";
        	} else if(type.contains(".vnd.openxmlformats-officedocument")) {
        		type = ".docx";
        	} else if(type.contains(".vnd.ms-powerpoint")) {
        		type = ".ppt";
        	} else if(type.contains(".vnd.ms-excel")) {
        		type = ".xls";   		
        	} else if(type.contains(".msword")) {
        		type = ".doc";
        	} else if(type.endsWith("; charset=binary")) {
        		type = type.replace("; charset=binary", "");
        	} else if(type.contains("; charset=")){
	        	int indexOfCharset = type.indexOf("; charset=");
	        	type = type.substring(0, indexOfCharset);
        	}
        } else {
        	type = null;
        }
        return type;	
	}
}
