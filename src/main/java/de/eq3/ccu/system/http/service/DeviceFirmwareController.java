/*
 * Manages device firmware packages kept under a firmware root directory: it lists them by reading
 * each subdirectory's key=value info file, returns a package's changelog as HTML paragraphs,
 * deletes a package folder, and installs a new package from a gzip-compressed tar archive.
 * Installation extracts each file entry into a shared temporary directory, parses the extracted
 * info file, and only when the required keys are present recreates a folder named after the
 * TypeCode and moves the extracted files into it. The static helpers share fixed paths built from
 * the platform file separator, and extraction, validation and move must run in that order within
 * one call because they all use the same temporary directory.
 */
package de.eq3.ccu.system.http.service;

import com.google.gson.Gson;

import de.eq3.ccu.http.service.JsonResponseFactory;
import de.eq3.lib.util.Eq3Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarInputStream;

public class DeviceFirmwareController {

    /**
     * On a system whose separator is "/", these resolve to "/boot/VERSION", "/etc/config/firmware"
     * and "/tmp/tmpFirmware".
     */
    private static String fileSep = System.getProperty("file.separator");
    private static String versionFile = fileSep+"boot"+fileSep+"VERSION";
    private static String firmwareDir = fileSep+"etc"+fileSep+"config"+fileSep+"firmware";
    private static String tmpBaseDir = fileSep+"tmp";
    private static String tmpDir = tmpBaseDir + fileSep+"tmpFirmware";
    /**
     * Root used by listing, changelog reading and deletion; it is canonicalised at each use before
     * containment checks.
     */
    private static File rootDir = new File(firmwareDir);
    private static Eq3Logger log = new Eq3Logger(DeviceFirmwareController.class);
    private Gson gson = new Gson();

    /**
     * Immutable view of one parsed info file; the minimum CCU version shown depends on the product
     * number read from the version file.
     */
    public static class Firmware {
        private int product;
        private String typeCode;
        private String devName;
        private String devFw;
        private String ccuMinVers;
        private String isValid;

        private Firmware(final HashMap<String, String> data){
            this.typeCode = data.get("TypeCode");
            this.devName = data.get("Name");
            this.devFw = data.get("FirmwareVersion");
            // The version file is read again for every Firmware built, so listing n packages reads
            // it n times.
            this.product = DeviceFirmwareController.getProduct();
            log.info("********* getProduct: "+this.product+" *********");

            // Example: product 0 gives the unknown label, product 2 uses CCUFirmwareVersionMin,
            // and product 3 prefers CCU3FirmwareVersionMin, falling back to CCUFirmwareVersionMin
            // when that key is absent.
            if(this.product < 3){
                if(this.product == 0){
                    this.ccuMinVers = "${lblUnknown}";
                }
                else {
                    this.ccuMinVers = data.get("CCUFirmwareVersionMin");
                }
            }
            else {
                this.ccuMinVers = data.get("CCU3FirmwareVersionMin");
                if(this.ccuMinVers == null){
                    this.ccuMinVers = data.get("CCUFirmwareVersionMin");
                }
            }

            // Set by readInfoFile as "true" or "false"; if absent, isValid() yields false because
            // parsing a null string gives false.
            this.isValid = data.get("isValid");
        }

        public String getTypeCode(){
            return this.typeCode;
        }

        public String getDevName(){
            return this.devName;
        }

        public String getDevFw(){
            return this.devFw;
        }

        public String getCCUMinVers() {
            // Covers a missing key, which can occur for products 1 and 2 or when both CCU keys are
            // absent.
            return this.ccuMinVers != null ? this.ccuMinVers : "${lblUnknown}";
        }

        public Boolean isValid() { return Boolean.parseBoolean(this.isValid); }
    }

    /**
     * Builds root/fwID/changelog.txt and rejects any path that, once canonicalised, leaves the
     * root; for example, a fwID of "../x" resolves outside it and yields the error token.
     */
    private static String getChangelog(final String fwID) {

        String errorReadChangelog = "${errorReadChangelog}";

        try {
            final File changelog = new File(rootDir.getCanonicalPath() + fileSep + fwID + fileSep + "changelog.txt");
            if (!isInside(changelog, rootDir)) {
                return errorReadChangelog;
            }
            // The file length is only a capacity hint; a missing file has length 0, and the
            // FileReader then fails and the error token is returned.
            final StringBuilder changeLogContent = new StringBuilder((int)changelog.length());
            BufferedReader br = null;

            try {

                br = new BufferedReader(new FileReader(changelog));
                String sCurrentLine;
                while ((sCurrentLine = br.readLine()) != null) {
                    // Each line becomes one paragraph element, so an empty file produces an empty
                    // string rather than the error token.
                    changeLogContent.append("<p>"+sCurrentLine+"</p>");
                }
                return changeLogContent.toString();

            } catch (final IOException e) {
                log.error("getChangelog: " + e.getMessage());
            } finally {
                try {
                    if (br != null)br.close();
                } catch (final IOException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (final IOException e) {
            // Reached when canonicalising a path fails.
            log.error("Can´t extract the changlog" + e.getMessage());
        }

        return errorReadChangelog;
    }

    /**
     * Deletes a firmware folder. The folder name contains the path starting at the firmware root dir.
     * Be careful to pass a valid path, this procedure can´t be undone! Deletes also all containing files.
     *
     *
     * @param <b>fw</b>
     * Firmware folder name
     * @return
     * Returns true when all files and the given directory are deleted and false if not
     */
    private static Boolean deleteFw(final String fw){
        // Only the folder's direct entries are deleted, so a non-empty subdirectory makes the
        // final directory delete fail and false is returned.
        Boolean success = false;

        try{
            final String path = rootDir.getCanonicalPath() + fileSep + fw;
            final File dir = new File(path);
            // Requires an existing directory strictly inside the root; an empty fw resolves to the
            // root itself, which isInside rejects.
            if (!dir.isDirectory() || !isInside(dir, rootDir)) {
                return success;
            }

            for(final File file: dir.listFiles()){
                log.info(file.getName()+" deleted: "+ file.delete());
            }
            success = dir.delete();
            log.info("Firmware successful deleted: "+ success);

        } catch(final IOException e){
            log.error("Firmware could´t be deleted successfully");
        }

        return success;
    }

    /**
     * @return true when the file lies inside the folder (not the folder itself), parent-directory segments resolved
     */
    private static boolean isInside(final File file, final File folder) throws IOException {
        // The appended separator stops prefix matches on siblings: "/etc/config/firmware2/x" is
        // not inside "/etc/config/firmware".
        return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + fileSep);
    }

    /**
     * Copies the bytes the tar stream yields for the current entry into a file of the same
     * relative name under the temporary directory, creating that directory if needed.
     */
    private static void extractFileFromArchive2Tmp(final TarInputStream is, final TarEntry entry) throws IOException {
        boolean success = false;
        final File tmpFirmware = new File(tmpDir);
        // The result of this call is overwritten below; success then depends only on the directory
        // existing or being created.
        success = tmpFirmware.setWritable(true, false);

        if(!tmpFirmware.exists()){
            success = tmpFirmware.mkdir();
        }
        else{
            success = true;
        }

        if(success){
            final byte[] data = new byte[2048];
            // Parent folders inside the temporary directory are not created, so an entry in a
            // subfolder fails when its stream is opened and the IOException reaches addFirmware.
            final File entryFile = new File(tmpDir+fileSep+entry.getName());
            // Rejects entry names such as "../x" that would resolve outside the temporary
            // directory.
            if (!isInside(entryFile, tmpFirmware)) {
                throw new IOException("Archive entry " + entry.getName() + " is outside of " + tmpDir);
            }
            final FileOutputStream entryStream = new FileOutputStream(entryFile);
            final BufferedOutputStream dest = new BufferedOutputStream(entryStream);

            try {
                int count;
                while ((count = is.read(data)) != -1) {
                    dest.write(data, 0, count);
                }

                dest.flush();
            } finally {
                dest.close();
            }

            // After each entry, every regular file extracted so far is made readable by all users.
            for (final File file : tmpFirmware.listFiles()) {
                if (file.isFile()) {
                    file.setReadable(true, false);
                }
            }
        }
        else{
            log.error("Not able to create "+tmpDir);
        }
    }

    /**
     * Moves each top-level temporary file to firmwareDir/target; since that path is absolute,
     * resolveSibling returns it unchanged. A failed move is recorded but the loop continues, and
     * the source file is deleted either way.
     */
    private static boolean moveFileToDestination(final String target){
        final File source = new File(tmpDir);
        boolean moved = true;

        for (final File file : source.listFiles()) {
            final Path s = file.toPath();
            try {
                Files.move(s, s.resolveSibling(firmwareDir+fileSep+target+fileSep+file.getName()),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (final IOException e) {
                e.printStackTrace();
                moved = false;
            }
            file.delete();
        }

        // True only if every move succeeded and the emptied temporary directory could be removed.
        return source.delete() && moved;
    }

    /**
     * Depth-first removal: children are deleted before their directory, which is removed only once
     * empty; individual delete failures are not reported.
     */
    private static void delete(final File file) throws IOException {
        if(file.isDirectory()) {
            if (file.list().length == 0) {
                file.delete();
            } else {
                final String[] files = file.list();

                for (final String name : files) {
                    final File fileDelete = new File(file, name);
                    delete(fileDelete);
                }

                if (file.list().length == 0) {
                    file.delete();
                }
            }
        } else {
            file.delete();
        }
    }

    /**
     * Creates the folder and makes it readable and traversable by all users so others can list and
     * read the installed files.
     */
    private static boolean createDir(final File newFwDir){
        boolean result = newFwDir.mkdir();
        result = newFwDir.setReadable(true, false);
        result = newFwDir.setExecutable(true, false);

        return result;
    }

    /**
     * Ensures the root exists, then leaves an empty folder for this TypeCode, wiping any earlier
     * package with the same TypeCode first.
     */
    private static void createFirmwareDir(final String name){
        final File newRootFirmwareDir = new File(firmwareDir);
        if(!newRootFirmwareDir.exists()){
            newRootFirmwareDir.mkdir();
        }

        final String deviceFirmwareDir = firmwareDir + fileSep + name;
        final File newFwDir = new File(deviceFirmwareDir);

        if(!newFwDir.exists()){
            if(createDir(newFwDir)){
                log.info(deviceFirmwareDir + " created!");
            }
            else{
                log.error("ERROR: "+deviceFirmwareDir + " could´t be created!");
            }
        }
        else{
            log.info(deviceFirmwareDir + " already exists and will be deleted!");

            try {
                delete(newFwDir);
                if(createDir(newFwDir)){
                    log.info(deviceFirmwareDir + " created!");
                }
                else{
                    log.error("ERROR: "+deviceFirmwareDir + " could´t be created!");
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isInfoFileValid(final HashMap<String, String> infoFile){
        boolean valid = true;
        // CCU3FirmwareVersionMin is optional, so a package without it still counts as valid.
        final String[] necessaryKeys = new String[]{"TypeCode", "Name", "CCUFirmwareVersionMin", "FirmwareVersion"};

        for (final String key : necessaryKeys) {
            if(infoFile.get(key)==null){
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Parses key=value lines into a map, adds the computed isValid flag and wraps it in a
     * Firmware; returns null when the file cannot be read, for example when it is missing.
     */
    private static Firmware readInfoFile(final File info){
        BufferedReader br = null;
        final HashMap<String, String> infoFile = new HashMap<String, String>();
        infoFile.clear();

        try {
            br = new BufferedReader(new FileReader(info));
            String sCurrentLine;

            while ((sCurrentLine = br.readLine()) != null) {
                final String[] content = sCurrentLine.split("=");

                // Example: "Name = HmIP-X" stores Name as "HmIP-X", while "Url=a=b" (three parts)
                // and any line containing "#" are dropped.
                if(content.length == 2 && !content[0].contains("#") && !content[1].contains("#")){
                    infoFile.put(content[0].trim(), content[1].trim());
                }
            }

            infoFile.put("isValid", Boolean.toString(isInfoFileValid(infoFile)));

            return new Firmware(infoFile);

        } catch (final IOException e) {
            log.error("readInfoFile: "+e.getMessage());
        } finally {
            try {
                if (br != null)br.close();
            } catch (final IOException ex) {
                ex.printStackTrace();
            }
        }

        return null;

    }

    /**
     * Reads the first line of the version file, e.g. "VERSION=3.61.7", takes the part after "="
     * ("3.61.7"), then the part before the first dot ("3"), and returns 3.
     */
    private static int getProduct(){
        BufferedReader reader = null;
        String version = "0";

        try {
            reader = new BufferedReader(new FileReader(versionFile));
            version = reader.readLine();
            version = version.split("=")[1];
            final String product = version.split("\\.")[0];
            return Integer.parseInt(product);

        } catch (final IOException e) {
            log.info("getProduct error: "+ e.getMessage());
        } finally {
            try {
                if (reader != null)reader.close();
            } catch (final IOException ex) {
                ex.printStackTrace();
            }

        }
        // Reached only after an IOException; if the file could not be opened, version is still "0"
        // and the product is 0.
        return Integer.parseInt(version);
    }

    /**
     * Each subdirectory of the root contributes one entry, and one without a readable info file
     * contributes a null, because readInfoFile's result is added unchecked.
     */
    public static List<Firmware> fetchAvailableFirmware(){
        final List<Firmware> listOfFw = new ArrayList<Firmware>();

        try {
            final File[] files = rootDir.listFiles();
            if(files != null){
                for (final File file : files)  {
                    if (file.isDirectory()) {
                        final File info = new File(file.getCanonicalPath() + fileSep + "info");
                        listOfFw.add(readInfoFile(info));
                    }
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return listOfFw;
    }

    // REST API
    public String delete(final String sid, final String bodyParams) {
        String result = "Unknown message";
        final Map<String, Object> parameter = gson.fromJson(bodyParams,Map.class);
        final String fwID = parameter.get("firmwareID").toString();
        final String devName = parameter.get("deviceName").toString();

        if(deleteFw(fwID)){
            // The ${...} tokens are placeholders in the returned text, with the device name and id
            // placed between the two success parts.
            result = "${delDevFirmwareSuccessA} "
                    + devName
                    + " ("+fwID+")"
                    + "${delDevFirmwareSuccessB}";
        }
        else {
            result = "${delDevFirmwareFailed}";
        }

        return JsonResponseFactory.getInstance().getValidResponse(result).toJson();
    }

    public String showChangelog(final String sid, final String bodyParams) {
        // firmwareID names a folder under the root whose changelog.txt is returned inside a valid
        // JSON response, including when the error token is returned.
        final Map<String, Object> parameter = gson.fromJson(bodyParams, Map.class);
        final String fwID = parameter.get("firmwareID").toString();
        final String result = getChangelog(fwID);

        return JsonResponseFactory.getInstance().getValidResponse(result).toJson();
    }

    public static boolean isValidFilename(final String filename) {
        final String tgzExtension = ".tgz";
        final String targzExtension = ".tar.gz";
        final String fileNameToCheck = filename.toLowerCase();

        // Matches the extensions anywhere in the lower-cased name, so "FW.TGZ" and "fw.tgz.bak"
        // both pass.
        return (fileNameToCheck.contains(tgzExtension) || fileNameToCheck.contains(targzExtension));
    }

    /**
     * Upload location directly under the temporary base directory, separate from the extraction
     * directory.
     */
    public static String getTempFirmwarePath(final String filename) {
        return tmpBaseDir + fileSep + filename;
    }

    /**
     * Returns a placeholder token as plain text; in each branch shown, the uploaded archive file
     * is deleted once processing ends.
     */
    public String addFirmware(final String sid, final String firmwareFilePath) {
        String errorAddNewFile = "${addDevFirmwareInvalid}";
        final File firmwareFile = new File(firmwareFilePath);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(firmwareFile);
            final GZIPInputStream gzipInputStream = new GZIPInputStream(fileInputStream);
            final TarInputStream is = new TarInputStream(gzipInputStream);
            TarEntry entry = null;

            while ((entry = is.getNextEntry()) != null) {

                // Directory entries are skipped; their files are still written under their full
                // entry names.
                if(entry.isDirectory()) {
                    continue;
                } else {
                    extractFileFromArchive2Tmp(is, entry);
                }
            }

            // The info file must sit at the top level of the archive for it to be found here.
            final Firmware fwInfo = readInfoFile(new File(tmpDir + fileSep + "info"));

            if(fwInfo != null && fwInfo.isValid()){
                // Any package with the same TypeCode is removed here before the new files are
                // moved in.
                createFirmwareDir(fwInfo.getTypeCode());
                is.close();
                gzipInputStream.close();
                firmwareFile.delete();

                return moveFileToDestination(fwInfo.getTypeCode()) ? "${addDevFirmwareSuccess}" : "${addDevFirmwareFailed}";
            }
            else {
                is.close();
                gzipInputStream.close();
                firmwareFile.delete();
                // Clears the temporary directory so the next upload does not mix with these files.
                delete(new File(tmpDir));
                log.debug("The info file is corrupt or not available!");

                return "${addDevFirmwareInfoCorrupt}";
            }

        } catch(final Exception e){
            System.err.println("Something is wrong with the file: "+e.getLocalizedMessage());
            try {
                if (fileInputStream != null) fileInputStream.close();
                delete(new File(tmpDir));
            } catch (final IOException ex) {
                ex.printStackTrace();
            }
            firmwareFile.delete();
        }
        // Reached only after an exception, since both branches above return.
        return errorAddNewFile;
    }
}
