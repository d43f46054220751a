package media;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class des methodes statiques utilitaires pour la manipulation de fichiers
 *
 */
public class FileHandling {
	/**
	 * Creates a List (ArrayList) containing all the files contained in the parameterized path and containing any of the parameterized extensions as ending.
	 * @param path File - The (directory) path you want to find the files from
	 * @param extensions String... - The parameter(s) to scan files in the directory. Ex : if extension=".txt", the returned list will only contain files ending with '.txt'
	 * @return List<File> (ArrayList) containing the files at the parameterized path
	 * @throws FileNotFoundException If the parameterized path is not an existing directory
	 */
	public static List<File> getFileList(File path, String... extensions) throws FileNotFoundException {
		List<File> filteredFileList = new ArrayList<File>();		
		if (!path.isDirectory()) System.out.println(path);
		// The check runs before path.list(), which returns null for a path that is not a
		// directory, and the loop below would then fail.
		if (!path.isDirectory()) throw new FileNotFoundException("Impossible to reach " + path);

		// Getting list of all the files in directory at path 
		String[] fileList = path.list();
		// Picking the files of interest, adding them to filteredFileList
		for (String fileName : fileList) {
			for (String extension : extensions) {
				// The length check rejects a name that is the extension alone, so ".png" is not
				// matched. The comparison ignores case, so "A.JPG" matches ".jpg".
				if (fileName.length() > extension.length() && fileName.substring(fileName.length()-extension.length()).equalsIgnoreCase(extension)) {
					// A file that matches two of the extensions is added once per match, so
					// duplicates are possible.
					filteredFileList.add(new File(path + File.separator + fileName)); // Adds the files ending with `extension`
				}
			}
		}
		return filteredFileList;
	}
}
