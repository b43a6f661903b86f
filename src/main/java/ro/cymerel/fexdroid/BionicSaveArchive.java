/*
 * Imports and exports a save directory tree as a ZIP archive. Export settles any interrupted
 * import, then walks the tree into entries under "savedata/", moving each slot's sibling
 * "<slot>.sce_sys" folder inside the slot as "sce_sys". Import unpacks into a temporary
 * transaction folder beside saveData with size, count and path limits. It locates exactly one game
 * folder and builds a staged copy of the current saves merged with the archive's slots. It then
 * swaps folders by renaming, keeping the old tree under "previous" until the swap succeeds;
 * recover() finishes or undoes a swap left halfway. readTitle pulls the title id out of a game's
 * param.sfo.
 */
package ro.cymerel.fexdroid;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Transactional, bounded ZIP import/export for PS4 savedata. */
public final class BionicSaveArchive {
    /**
     * Limit on decompressed bytes summed over every entry of one import: 1024³ = 1073741824.
     */
    private static final long MAX_BYTES = 1024L * 1024L * 1024L;
    /**
     * Limit on entry count; directory entries count too.
     */
    private static final int MAX_ENTRIES = 20000;

    private BionicSaveArchive() {}

    // I/O
    private static void mkdir(File d) throws IOException { if(!d.isDirectory() && !d.mkdirs()) throw new IOException("Não foi possível criar " + d.getName()); }
    /**
     * Sorting by name makes traversal and export order deterministic; a null listing becomes an
     * exception instead of being treated as empty.
     */
    private static File[] children(File d) throws IOException { File[] v=d.listFiles(); if(v==null) throw new IOException("Não foi possível ler " + d.getName()); Arrays.sort(v, Comparator.comparing(File::getName)); return v; }
    /**
     * Depth-first delete; a missing path is a no-op, and a symbolic link aborts the delete rather
     * than being followed or removed.
     */
    private static void remove(File f) throws IOException { if(!f.exists()) return; if(Files.isSymbolicLink(f.toPath())) throw new IOException("Link simbólico não permitido no save"); if(f.isDirectory()) for(File c:children(f)) remove(c); if(!f.delete()) throw new IOException("Não foi possível remover arquivo temporário"); }
    private static void copy(File s, File t) throws IOException {
        if(Files.isSymbolicLink(s.toPath())) throw new IOException("Link simbólico não permitido no save");
        if(s.isDirectory()) { mkdir(t); for(File c:children(s)) copy(c, new File(t, c.getName())); }
        else {
            mkdir(t.getParentFile());
            // sync forces each copied file to storage, so the staged tree is on disk before the
            // renames that swap it in.
            try(InputStream i=new FileInputStream(s); FileOutputStream o=new FileOutputStream(t)) { transfer(i,o); o.getFD().sync(); }
        }
    }
    /**
     * Copies with a 64 KiB buffer and closes neither stream; callers own them.
     */
    private static void transfer(InputStream i, OutputStream o) throws IOException { byte[] b=new byte[65536]; int n; while((n=i.read(b))!=-1) o.write(b,0,n); }

    // EXPORTAÇÃO
    public static boolean hasSaves(File d) {
        // True as soon as a regular file appears at any depth; symlinked directories are not
        // descended, so a tree of empty folders yields false.
        if(!d.isDirectory()) return false;
        File[] v=d.listFiles(); if(v==null) return false;
        for(File f:v) if(f.isFile() || (f.isDirectory() && !Files.isSymbolicLink(f.toPath()) && hasSaves(f))) return true;
        return false;
    }
    public static void exportSaves(File saveData, OutputStream out) throws IOException {
        // Recovering first means a half-finished import is resolved before anything is read.
        recover(saveData); if(!hasSaves(saveData)) throw new IOException("Ainda não há saves para exportar.");
        ZipOutputStream z=new ZipOutputStream(out); z.setLevel(java.util.zip.Deflater.BEST_SPEED); zipTree(saveData, "savedata/", z);
        // finish writes the central directory without closing out, which stays with the caller.
        z.finish(); z.flush();
    }
    private static void zipTree(File f, String entry, ZipOutputStream z) throws IOException {
        if(Files.isSymbolicLink(f.toPath())) throw new IOException("Link simbólico não permitido no save");
        // A directory gets its own entry whose name ends in "/", starting with the root
        // "savedata/".
        ZipEntry e=new ZipEntry(entry); e.setTime(f.lastModified()); z.putNextEntry(e);
        if(f.isDirectory()) {
            z.closeEntry();
            // For a slot folder S, sig points at its sibling "S.sce_sys".
            File sig=slot(f.getName()) ? new File(f.getParentFile(), f.getName()+".sce_sys") : null;
            for(File c:children(f)) {
                String n=c.getName();
                // Skips "S.sce_sys" when folder S exists beside it, because it is written inside S
                // instead; ".sce_sys" is 8 characters, so "S.sce_sys" trims back to "S".
                if(n.endsWith(".sce_sys") && slot(n.substring(0,n.length()-8)) && new File(f,n.substring(0,n.length()-8)).isDirectory()) continue;
                // A slot's own "sce_sys" subfolder is dropped when the sibling exists, so the
                // archive never holds two entries named "S/sce_sys/".
                if(sig!=null && sig.isDirectory() && n.equals("sce_sys")) continue;
                zipTree(c, entry+n+(c.isDirectory()?"/":""), z);
            }
            if(sig!=null && sig.isDirectory()) zipTree(sig, entry+"sce_sys/", z);
        } else { try(InputStream i=new FileInputStream(f)) { transfer(i,z); } z.closeEntry(); }
    }

    // IMPORTAÇÃO
    private static void unzip(InputStream in, File root) throws IOException {
        ZipInputStream z=new ZipInputStream(in); Set<String> seen=new HashSet<>(); byte[] b=new byte[65536]; long total=0; int count=0; ZipEntry e;
        while((e=z.getNextEntry())!=null) {
            if(++count>MAX_ENTRIES) throw new IOException("ZIP com arquivos demais.");
            // Backslashes are normalised first, so the later checks also catch separators written
            // the other way.
            String n=e.getName().replace('\\','/'); if(n.length()>1024||n.startsWith("/")||n.indexOf(':')>=0||n.indexOf(0)>=0) throw new IOException("Caminho inválido no ZIP.");
            for(String p:n.split("/")) if(p.equals("..")) throw new IOException("Caminho inválido no ZIP.");
            // Canonical paths resolve links and dot segments; an entry resolving to the root
            // itself, such as "./", is rejected as well.
            File t=new File(root,n).getCanonicalFile(); if(!t.toPath().startsWith(root.getCanonicalFile().toPath()) || t.equals(root.getCanonicalFile())) throw new IOException("Caminho inválido no ZIP.");
            // Duplicates are detected after canonicalisation, so "a/b" and "a/./b" collide.
            if(!seen.add(t.getPath())) throw new IOException("Arquivo duplicado no ZIP.");
            // The byte cap counts bytes actually inflated, not the size an entry declares, and
            // aborts mid-entry once the running total passes it.
            if(e.isDirectory()) mkdir(t); else { mkdir(t.getParentFile()); try(FileOutputStream o=new FileOutputStream(t)) { int r; while((r=z.read(b))!=-1) { total+=r; if(total>MAX_BYTES) throw new IOException("Save descompactado excede 1 GiB."); o.write(b,0,r);} o.getFD().sync(); } }
            z.closeEntry();
        }
        // A stream with no readable entries is refused.
        if(count==0) throw new IOException("ZIP vazio ou inválido.");
    }
    /**
     * A slot is a folder name matching the pattern with fewer than 32 characters.
     */
    private static boolean slot(String n) { return n.matches("infamousss[A-Za-z0-9_-]*") && n.length()<32; }
    private static boolean containsSlots(File d) throws IOException { for(File c:children(d)) if(c.isDirectory() && slot(c.getName()) && hasSaves(c)) return true; return false; }
    /**
     * Descent stops at depth 10 and at any folder named "CUSA" plus five digits; that folder
     * counts as exact only when it equals id and holds non-empty slots, so other games' folders
     * are ignored. Other folders holding slots go to relaxed and are still descended, and
     * "__MACOSX" folders are skipped.
     */
    private static void findRoots(File d, String id, int depth, List<File> exact, List<File> relaxed) throws IOException {
        if(depth>10) return;
        if(d.getName().matches("CUSA[0-9]{5}")) { if(d.getName().equals(id) && containsSlots(d)) exact.add(d); return; }
        if(containsSlots(d)) relaxed.add(d);
        for(File c:children(d)) if(c.isDirectory() && !c.getName().equals("__MACOSX")) findRoots(c,id,depth+1,exact,relaxed);
    }
    /**
     * Returns the number of slot folders installed.
     */
    public static int importSaves(File saveData, InputStream in, String id) throws IOException {
        if(id==null || !id.matches("CUSA[0-9]{5}")) throw new IOException("Selecione a pasta do jogo antes de importar saves.");
        recover(saveData); File parent=saveData.getAbsoluteFile().getParentFile(); mkdir(parent);
        // The transaction folder sits beside saveData, so the final renames stay within one parent
        // folder.
        File tx=new File(parent, ".save-import-"+UUID.randomUUID()); mkdir(tx); File old=new File(tx,"previous"), staged=new File(tx,"replacement"); boolean ok=false; try {
            File zipRoot=new File(tx,"unpacked"); mkdir(zipRoot); unzip(in,zipRoot);
            // Exact matches win over relaxed ones; either way exactly one candidate must remain.
            List<File> exact=new ArrayList<>(), relaxed=new ArrayList<>(); findRoots(zipRoot,id,0,exact,relaxed); List<File> found=exact.isEmpty()?relaxed:exact;
            if(found.size()!=1) throw new IOException(found.isEmpty()?"Nenhum save inFAMOUS descriptografado compatível com " + id + " encontrado no ZIP.":"ZIP ambíguo: exporte apenas um conjunto de saves.");
            // Staging starts as a full copy of the current saves, so games and slots absent from
            // the ZIP survive; imported slots land under "1/<id>".
            File zipGame=found.get(0); mkdir(staged); if(saveData.exists()) copy(saveData,staged); File gameDest=new File(staged,"1/"+id); mkdir(gameDest); int slots=0;
            // Each slot replaces its old folder and sidecar. The ZIP's sibling "S.sce_sys" is
            // preferred; otherwise the slot's inner "sce_sys" is moved out to the sibling,
            // reversing the layout export produces.
            for(File c:children(zipGame)) if(c.isDirectory() && slot(c.getName())) { if(!hasSaves(c)) throw new IOException("Pasta de save vazia: "+c.getName()); File d=new File(gameDest,c.getName()); remove(d); copy(c,d); File s=new File(gameDest,c.getName()+".sce_sys"); remove(s); File zs=new File(zipGame,c.getName()+".sce_sys"); if(zs.isDirectory()) copy(zs,s); File ns=new File(d,"sce_sys"); if(ns.isDirectory()) { if(!s.exists()) copy(ns,s); remove(ns); } slots++; }
            // The memory folder is looked for beside the game folder first, then inside it, and is
            // installed beside gameDest.
            File zm=new File(zipGame.getParentFile(), id+".memory"); if(!zm.isDirectory()) zm=new File(zipGame,id+".memory"); if(zm.isDirectory()) { File md=new File(gameDest.getParentFile(), id+".memory"); remove(md); copy(zm,md); }
            // Swap: current saves move to previous, then staging becomes saveData; if the second
            // rename fails, previous is renamed back.
            if(slots==0) throw new IOException("Nenhum slot de save reconhecido."); if(saveData.exists() && !saveData.renameTo(old)) throw new IOException("Não foi possível preparar a troca dos saves."); if(!staged.renameTo(saveData)) { if(old.exists() && !old.renameTo(saveData)) throw new IOException("Falha ao restaurar saves anteriores. Cópia preservada em " + old); throw new IOException("Falha ao instalar saves; os anteriores foram preservados."); }
            ok=true; return slots;
        } finally { if(ok || !old.exists()) { try { remove(tx); } catch(IOException ignored) {} } }
    }
    /**
     * Collects leftover transaction folders. If saveData is missing, a single previous copy is
     * renamed back, while two or more abort without deleting anything. A non-directory saveData
     * also aborts before cleanup; otherwise every transaction folder, with any previous copy
     * inside, is removed.
     */
    public static void recover(File saveData) throws IOException { File parent=saveData.getAbsoluteFile().getParentFile(); if(!parent.isDirectory()) return; List<File> txs=new ArrayList<>(); List<File> olds=new ArrayList<>(); for(File f:children(parent)) if(f.getName().matches("\\.save-import-[0-9a-fA-F-]{36}") && f.isDirectory()) { txs.add(f); File old=new File(f,"previous"); if(old.isDirectory()) olds.add(old);} if(!saveData.exists() && !olds.isEmpty()) { if(olds.size()!=1 || !olds.get(0).renameTo(saveData)) throw new IOException("Não foi possível recuperar a transferência interrompida. Os saves anteriores continuam preservados."); } if(saveData.exists() && !saveData.isDirectory()) throw new IOException("Pasta de saves inválida."); for(File f:txs) remove(f); }

    public static String readTitle(File g) throws IOException {
        // Files under 20 bytes, the header size, or over 1 MiB are rejected before being read
        // whole.
        File sfo=new File(g,"sce_sys/param.sfo"); if(sfo.length()<20 || sfo.length()>1048576) throw new IOException("param.sfo inválido: selecione novamente a pasta do jogo."); byte[] d=new byte[(int)sfo.length()]; try(DataInputStream i=new DataInputStream(new FileInputStream(sfo))) { i.readFully(d); }
        // Header fields are little-endian: a constant checked at 0, key-table offset at 8,
        // data-table offset at 12 and entry count at 16, with 16-byte entries from 20, so entry 2
        // starts at 20+2·16 = 52. The key offset is an unsigned short into NUL-terminated names;
        // for "TITLE_ID", length at +4 (1 to 16) and data offset at +12 are bounds-checked. Any
        // malformed read throws a RuntimeException that is swallowed, falling through to the
        // IOException.
        try { ByteBuffer b=ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN); if(b.getInt(0)!=0x46535000) throw new IllegalArgumentException(); int key=b.getInt(8), data=b.getInt(12), n=b.getInt(16); if(n<0||n>(d.length-20)/16) throw new IllegalArgumentException(); for(int i=0;i<n;i++){int e=20+i*16,ko=key+(b.getShort(e)&65535),ke=ko; while(ke<d.length&&d[ke]!=0) ke++; if(ko<0||ke==d.length) throw new IllegalArgumentException(); if(new String(d,ko,ke-ko,StandardCharsets.UTF_8).equals("TITLE_ID")){int len=b.getInt(e+4),o=data+b.getInt(e+12); if(len<1||len>16||o<0||o>d.length-len) throw new IllegalArgumentException(); String v=new String(d,o,len,StandardCharsets.UTF_8).replace("\0","").trim(); if(v.matches("CUSA[0-9]{5}")) return v;}} } catch(RuntimeException ignored) {}
        throw new IOException("TITLE_ID não encontrado no param.sfo.");
    }
}
