/*
 * Installs a PS4 PKG as a folder on local storage, in two steps that the host activity drives.
 * pick() opens a file picker, and the activity passes each result back to result(). For a base
 * game, result() then asks for a parent folder. For an update, it asks the user to confirm and
 * targets the saved "game_dir" folder. install() runs on a worker thread: it maps both URIs to
 * local files with local(), prepares and probes the destination, and runs the bundled extractor
 * through execute(). It then checks the extracted files and saves the folder as "game_dir". The
 * fields selected, update and running carry state from the picker callbacks to the worker, and the
 * State callback receives every status change.
 */
package ro.cymerel.fexdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Installs a PKG directly into a user-selected destination folder. */
final class BionicPkgInstaller {
    /**
     * Request codes for the package picker (base or update) and for the destination-folder picker;
     * result() claims only these three.
     */
    static final int BASE=20, UPDATE=21, DESTINATION=22;

    /**
     * Receives whether an install is in progress plus a status text; install() reports through
     * stateOnUi so this is always called on the UI thread.
     */
    interface State { void set(boolean running, String status); }

    private final Activity activity;
    private final State state;
    /**
     * Package chosen in the picker but not yet handed to a worker; non-null between the picker
     * result and the start of install().
     */
    private Uri selected;
    private boolean update;
    /**
     * Volatile because the worker thread clears it while the UI thread reads it in busy() and
     * install().
     */
    private volatile boolean running;

    BionicPkgInstaller(Activity activity, State state) {
        this.activity = activity;
        this.state = state;
    }

    /**
     * True while extraction runs or a package is waiting for a destination, so a second pick() is
     * ignored until the current flow ends or is canceled.
     */
    boolean busy() { return running||selected!=null; }

    void pick(boolean update) {
        if (busy()) return;
        // An update needs an existing game folder, recognised by eboot.bin inside the saved
        // "game_dir".
        if (update&&!new File(game(), "eboot.bin").isFile()) {
            state.set(false, AppLanguage.text("Select the base game before installing an update.", "Selecione o jogo base antes da atualização."));
            return;
        }
        this.update = update;
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
            .setType("*/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), update?UPDATE:BASE);
    }

    private File game() { return new File(activity.getSharedPreferences("iss", Activity.MODE_PRIVATE).getString("game_dir", "")); }

    /**
     * Returns false for foreign request codes so the activity can route them elsewhere; every
     * owned code returns true, including cancellations and errors.
     */
    boolean result(int request, int result, Intent data) {
        if (request!=BASE&&request!=UPDATE&&request!=DESTINATION) return false;
        // Any cancel clears selected so busy() becomes false again.
        if (result!=Activity.RESULT_OK||data==null||data.getData()==null) {
            selected = null; state.set(false, AppLanguage.text("Installation canceled.", "Instalação cancelada."));
        } else try {
            if (request==BASE||request==UPDATE) {
                selected = data.getData(); update = request==UPDATE;
                // Updates skip the folder picker and install into the saved game folder as a file
                // Uri, which local() accepts only when it equals game(); both cancel paths clear
                // selected.
                if (update) new AlertDialog.Builder(activity).setTitle(AppLanguage.text("Install update?", "Instalar atualização?"))
                    .setMessage(AppLanguage.text("Matching files will be replaced directly in the game folder. TITLE_ID will be validated before extraction.", "Os arquivos correspondentes serão substituídos diretamente na pasta do jogo. TITLE_ID será validado antes da extração."))
                    .setNegativeButton(AppLanguage.text("Cancel", "Cancelar"), (dialog, which) -> { selected=null; state.set(false, AppLanguage.text("Installation canceled.", "Instalação cancelada.")); })
                    .setPositiveButton(AppLanguage.text("Install", "Instalar"), (dialog, which) -> install(Uri.fromFile(game())))
                    .setOnCancelListener(dialog -> { selected = null; state.set(false, AppLanguage.text("Installation canceled.", "Instalação cancelada.")); }).show();
                else {
                    // Base installs need a parent folder with write access; the package stays in
                    // selected until this second result arrives.
                    activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION), DESTINATION);
                    state.set(false, AppLanguage.text("Choose a parent folder for inFamous Second Son.", "Escolha uma pasta onde inFamous Second Son será criada."));
                }
            } else {
                Uri destination = data.getData();
                // The persistable grant is best-effort: install() works on the local File path
                // that local() derives from the tree, so a refused grant is ignored.
                try { activity.getContentResolver().takePersistableUriPermission(destination, data.getFlags()&(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION)); } catch (SecurityException ignored) { }
                install(destination);
            }
        } catch (Exception e) { selected = null; state.set(false, e.getMessage()); }
        return true;
    }

    /**
     * Ignores the call if a worker is already running or nothing is selected.
     */
    private void install(Uri destinationUri) {
        if (running||selected==null) return;
        // Clearing selected and setting running in one step keeps busy() true for the worker's
        // whole lifetime.
        Uri pkgUri = selected; selected = null; running = true;
        state.set(true, AppLanguage.text("Preparing PKG installation…", "Preparando instalação PKG…"));
        new Thread(() -> {
            String result;
            // The session guard is held until extraction and validation finish, and is closed even
            // on failure.
            try (BionicSession.Guard ignored=BionicSession.acquire(activity.getFilesDir())) {
                BionicRuntimeInstaller.install(activity);
                File pkg = local(pkgUri, false), destination = local(destinationUri, true);
                if (!update) {
                    if (!destination.isDirectory()) throw new IOException(AppLanguage.text("The selected destination is not a folder.", "O destino selecionado não é uma pasta."));
                    // The game goes into a fixed subfolder of the chosen parent; the canonical
                    // prefix check rejects a result that resolves outside that parent.
                    File appFolder = new File(destination, "inFamous Second Son").getCanonicalFile();
                    if (!appFolder.toPath().startsWith(destination.getCanonicalFile().toPath())) throw new IOException("Invalid destination path.");
                    destination = appFolder;
                }
                if (!update&&!destination.exists()&&!destination.mkdirs()) throw new IOException(AppLanguage.text("Could not create inFamous Second Son directory at: ", "Não foi possível criar a pasta inFamous Second Son em: ")+destination.getPath()+AppLanguage.text(". External SD/USB storage may require SAF-native extraction.", ". Cartão SD/USB pode exigir extração compatível com SAF."));
                if (!pkg.isFile()||!pkg.canRead()) throw new IOException(AppLanguage.text("Local PKG unavailable. Choose a file from device storage.", "PKG local indisponível. Escolha um arquivo no armazenamento do aparelho."));
                if (!destination.isDirectory()||!destination.canWrite()) throw new IOException(AppLanguage.text("No write permission for the selected folder.", "Sem permissão de escrita na pasta escolhida."));
                File[] existingEntries=destination.listFiles(); if (existingEntries==null) throw new IOException(AppLanguage.text("Could not list the destination folder.", "Não foi possível listar a pasta de destino."));
                // Base installs never extract into a non-empty folder. Names are tried as
                // "inFamous Second Son (2)" up to "(999)". For example, if (2) exists, (3) is
                // created and used.
                if (!update&&existingEntries.length!=0) {
                    File parent=destination.getParentFile(); String baseName=destination.getName(); destination=null;
                    for(int copy=2;copy<1000;++copy){ File candidate=new File(parent,baseName+" ("+copy+")"); if(candidate.exists()) continue; if(!candidate.mkdir()) throw new IOException(AppLanguage.text("Could not create a fresh game folder: ", "Não foi possível criar uma nova pasta do jogo: ")+candidate); destination=candidate.getCanonicalFile(); break; }
                    if(destination==null) throw new IOException(AppLanguage.text("No free installation folder name.", "Não há nome de pasta livre para instalação."));
                }
                if (!destination.isDirectory()||!destination.canWrite()) throw new IOException(AppLanguage.text("No write permission for the selected folder.", "Sem permissão de escrita na pasta escolhida."));
                // A one-byte file is written, synced and deleted to prove the directory really
                // accepts writes. A failed delete throws from finally, which replaces any earlier
                // probe error.
                File write=new File(destination,".iss-pkg-write-test"); try(FileOutputStream output=new FileOutputStream(write)){ output.write(1); output.getFD().sync(); }
                catch(IOException cause){ throw new IOException(AppLanguage.text("Cannot create files in destination: ", "Não é possível criar arquivos no destino: ")+destination.getPath(),cause); }
                finally{ if(write.exists()&&!write.delete()) throw new IOException("Cannot remove destination write test: "+write.getPath()); }
                stateOnUi(true, AppLanguage.text("Destination ready: ", "Pasta de instalação pronta: ")+destination.getPath());
                // Refuses a base-install package stored inside the target folder, so the
                // extraction output cannot overlap its own source file.
                if (!update&&pkg.toPath().startsWith(destination.toPath())) throw new IOException(AppLanguage.text("The PKG must be outside the destination folder.", "O PKG deve ficar fora da pasta de destino."));
                // readInt reads the first four bytes big-endian and compares them with the PKG
                // magic before the external tool is started.
                try (DataInputStream input=new DataInputStream(new FileInputStream(pkg))) { if (input.readInt()!=0x7F434E54) throw new IOException(AppLanguage.text("File is not a PS4 PKG.", "Arquivo não é um PKG de PS4.")); }
                File tool=new File(activity.getFilesDir(), "issport/arm64/bin/orbis-pkg-util");
                String info=execute(tool, destination, "info", pkg.getPath());
                // Multiline, case-insensitive match for a line such as "Title ID: CUSA12345" in
                // the tool's info output; the group is upper-cased because (?i) also accepts
                // "cusa".
                Matcher match=Pattern.compile("(?im)^\\s*Title ID:\\s*(CUSA[0-9]{5})\\s*$").matcher(info);
                if (!match.find()) throw new IOException(AppLanguage.text("TITLE_ID missing from PKG header.", "TITLE_ID ausente no cabeçalho PKG."));
                String title=match.group(1).toUpperCase(Locale.US);
                // An update must target exactly the saved game folder, and its title must match
                // the one BionicSaveArchive reads from that folder.
                if (update&&(!destination.equals(game().getCanonicalFile())||!title.equals(BionicSaveArchive.readTitle(destination)))) throw new IOException(AppLanguage.text("The update does not match the selected game.", "A atualização não corresponde ao jogo selecionado."));
                stateOnUi(true, AppLanguage.text("Extracting PKG directly into the selected folder…", "Extraindo PKG diretamente na pasta escolhida…"));
                // --force is passed only for updates, so matching files are overwritten; base
                // installs always go into an empty folder.
                if (update) execute(tool, destination, "extract", pkg.getPath(), "--output", destination.getPath(), "--force");
                else execute(tool, destination, "extract", pkg.getPath(), "--output", destination.getPath());
                // After extraction, eboot.bin, the art directory and the title read back from the
                // folder must all be present and consistent.
                if (!new File(destination,"eboot.bin").isFile() || !new File(destination,"art").isDirectory() || !title.equals(BionicSaveArchive.readTitle(destination)))
                    throw new IOException(AppLanguage.text("Extraction does not contain a complete inFAMOUS Second Son dump. Check eboot.bin, art/ and sce_sys/param.sfo.", "Extração não contém um dump completo de inFAMOUS Second Son. Confira eboot.bin, art/ e sce_sys/param.sfo."));
                // commit() is synchronous and returns false when the write fails, which turns into
                // an install failure.
                if (!activity.getSharedPreferences("iss",Activity.MODE_PRIVATE).edit().putString("game_dir",destination.getPath()).commit()) throw new IOException(AppLanguage.text("Content extracted, but the folder could not be selected.", "Conteúdo extraído, mas não foi possível selecionar a pasta."));
                result = (update?AppLanguage.text("Update","Atualização"):AppLanguage.text("Game","Jogo"))+" "+title+AppLanguage.text(" installed at ", " instalado em ")+destination.getPath();
            } catch (Exception e) { result = AppLanguage.text("Installation failed: ", "Falha na instalação: ")+e.getMessage(); }
            // Every Exception ends up in result, so running is cleared and a final status is
            // posted on both success and failure.
            running = false; stateOnUi(false, result);
        }, "iss-pkg-install").start();
    }

    /**
     * Posts to the UI thread and drops the update once the activity is finishing or destroyed.
     */
    private void stateOnUi(boolean running, String status) { activity.runOnUiThread(() -> { if (!activity.isFinishing()&&!activity.isDestroyed()) state.set(running,status); }); }

    private String execute(File tool, File workingDirectory, String... args) throws Exception {
        // Starts the bundled tool through the system linker64 with its own arguments appended;
        // LD_LIBRARY_PATH points it at the bundled libraries.
        ArrayList<String> command=new ArrayList<>(); command.add("/system/bin/linker64"); command.add(tool.getPath()); Collections.addAll(command,args);
        // stderr is merged into stdout so one reader thread drains everything and the child cannot
        // block on a full pipe.
        ProcessBuilder builder=new ProcessBuilder(command).directory(workingDirectory).redirectErrorStream(true);
        builder.environment().put("LD_LIBRARY_PATH", new File(activity.getFilesDir(),"issport/arm64/lib").getPath());
        Process process=builder.start(); StringBuilder all=new StringBuilder();
        AtomicReference<String> latest=new AtomicReference<>(""); AtomicReference<IOException> stream=new AtomicReference<>();
        Thread reader=new Thread(() -> { try (Reader input=new InputStreamReader(process.getInputStream())) {
            char[] chunk=new char[4096]; StringBuilder line=new StringBuilder(); int read;
            while ((read=input.read(chunk))!=-1) for (int i=0;i<read;++i) { char value=chunk[i];
                // CR and LF both end a line and empty lines are skipped, so CRLF yields one line
                // and carriage-return progress updates latest. The log is cut to its last 16000
                // characters once it exceeds 32000.
                if (value=='\r'||value=='\n') { if (line.length()>0) { String captured=line.toString(); latest.set(captured); synchronized(all){ if(all.length()>32000) all.delete(0,all.length()-16000); all.append(captured).append('\n'); } line.setLength(0); } }
                else if (line.length()<4096) line.append(value); }
            // Keeps a final line that has no trailing newline.
            if(line.length()>0){ String captured=line.toString(); latest.set(captured); synchronized(all){ all.append(captured).append('\n'); } }
        } catch(IOException exception){ stream.set(exception); } }, "iss-pkg-output");
        // The reader is a daemon so a stuck stream cannot keep the process alive; only "extract"
        // calls report progress.
        reader.setDaemon(true); reader.start(); long start=SystemClock.elapsedRealtime(); boolean extract=args.length>0&&"extract".equals(args[0]);
        // Polls every 3 seconds. During extraction it shows elapsed time (125 s reads "2m 5s") and
        // the last 140 characters of the latest line. A non-zero exit throws with the last 1800
        // output characters, and a read error is thrown only after a zero exit.
        try { while(!process.waitFor(3,TimeUnit.SECONDS)) if(extract) { long seconds=(SystemClock.elapsedRealtime()-start)/1000; String line=latest.get(); if(line.length()>140)line=line.substring(line.length()-140); String message=AppLanguage.text("Extracting PKG","Extraindo PKG")+" ("+seconds/60+"m "+(seconds%60)+"s)"; if(!line.isEmpty())message+="\n"+line; stateOnUi(true,message); } reader.join(5000); int status=process.exitValue(); String output; synchronized(all){output=all.toString();} if(status!=0) throw new IOException(AppLanguage.text("PKG extractor (","Extrator PKG (")+status+"): "+output.substring(Math.max(0,output.length()-1800))); if(stream.get()!=null) throw stream.get(); return output; }
        catch(InterruptedException cause){ process.destroyForcibly(); Thread.currentThread().interrupt(); throw new IOException("PKG extraction interrupted", cause); }
    }

    /**
     * Resolves a picked Uri to a canonical File on device storage. Destinations come from a tree
     * Uri or the file Uri built for updates; packages come from a document Uri.
     */
    private File local(Uri uri, boolean destination) throws Exception {
        // Accepted only for destinations, and only when the path is the saved game folder, which
        // is what the update flow passes.
        if (destination&&"file".equals(uri.getScheme())) { File deviceDestination=new File(uri.getPath()).getCanonicalFile(); if(!deviceDestination.equals(game().getCanonicalFile())) throw new IOException(AppLanguage.text("Invalid destination.", "Destino inválido.")); return deviceDestination; }
        // Document ids here have the form "volume:relative/path". For example,
        // "primary:Download/game.pkg" maps to the external storage directory plus
        // Download/game.pkg, and other volumes map under /storage/<volume>.
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            String document=destination?DocumentsContract.getTreeDocumentId(uri):DocumentsContract.getDocumentId(uri);
            int separator=document.indexOf(':'); if(separator<1) throw new IOException(AppLanguage.text("Select local storage.", "Selecione armazenamento local.")); String volume=document.substring(0,separator);
            // The volume must be a plain name, and the canonical result must stay under its root,
            // so relative segments cannot escape it.
            if(!volume.matches("[A-Za-z0-9_-]+")) throw new IOException(AppLanguage.text("Invalid volume.", "Volume inválido.")); File root="primary".equalsIgnoreCase(volume)?Environment.getExternalStorageDirectory():new File("/storage",volume); File file=new File(root,document.substring(separator+1)).getCanonicalFile();
            if(!file.toPath().startsWith(root.getCanonicalFile().toPath())) throw new IOException(AppLanguage.text("Invalid path.", "Caminho inválido.")); return file;
        }
        // Other providers are handled only for packages: first the DATA column, then a "raw:"
        // document id; lookup errors are swallowed and leave path null.
        String path=null; if(!destination) { try(Cursor cursor=activity.getContentResolver().query(uri,new String[]{MediaStore.MediaColumns.DATA},null,null,null)) { if(cursor!=null&&cursor.moveToFirst()) path=cursor.getString(0); } catch(Exception ignored){}
            if(path==null) { try { String document=DocumentsContract.getDocumentId(uri); if(document.startsWith("raw:")) path=document.substring(4); } catch(Exception ignored){} } }
        File file=path==null?null:new File(path).getCanonicalFile();
        // Anything that did not resolve to a path under /storage, including every destination from
        // another provider, is rejected.
        if(file==null||!file.toPath().startsWith(new File("/storage").getCanonicalFile().toPath())) throw new IOException(AppLanguage.text("Select a local folder or PKG. Cloud files do not support direct installation.", "Selecione uma pasta ou PKG local. Arquivos em nuvem não permitem instalação direta."));
        return file;
    }
}
