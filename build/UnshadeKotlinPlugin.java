/*
 * Copies every file entry of the input jar into a new jar, sending each .class entry through ASM's
 * ClassRemapper with a remapper that swaps the shaded prefix for the plain one; all other entries
 * are copied byte for byte. The run is skipped when the output is newer than the input. When
 * reading or writing fails, the output is deleted, so a half-written jar never counts as up to
 * date on a later run.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Kotlin compiler plugins on Maven Central (kotlin-android-extensions among them) are built for
 * kotlin-compiler-embeddable, whose IntelliJ classes live under org.jetbrains.kotlin.com.intellij.
 * kotlin-maven-plugin runs the plain kotlin-compiler, where they live under com.intellij.
 * This rewrites the class references of such a plugin jar back to com.intellij.
 *
 * usage: java -cp asm.jar:asm-commons.jar:asm-tree.jar UnshadeKotlinPlugin.java in.jar out.jar
 */
@SuppressWarnings("deprecation") // Remapper() is deprecated in ASM 9.8+, kept for older ASM
public class UnshadeKotlinPlugin {
    private static final String SHADED = "org/jetbrains/kotlin/com/intellij/";
    private static final String PLAIN = "com/intellij/";

    public static void main(String[] args) throws IOException {
        Path in = Paths.get(args[0]);
        Path out = Paths.get(args[1]);
        // Only an output strictly newer than the input is reused; equal modification times still
        // lead to a rebuild.
        if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(in)) > 0) {
            System.out.println("up to date: " + out);
            return;
        }
        // toAbsolutePath makes sure there is a parent even for a bare name such as out.jar, whose
        // relative path has a null parent.
        Files.createDirectories(out.toAbsolutePath().getParent());
        Remapper remapper = new Remapper() {
            @Override
            public String map(String internalName) {
                // Example: org/jetbrains/kotlin/com/intellij/psi/PsiElement becomes
                // com/intellij/psi/PsiElement, while names without the prefix come back unchanged.
                return internalName.startsWith(SHADED) ? PLAIN + internalName.substring(SHADED.length()) : internalName;
            }
        };
        int rewritten = 0;
        try (ZipFile zip = new ZipFile(in.toFile());
             ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(out))) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                // Directory entries are not written, so the output holds only file entries, and
                // their paths still carry the folders.
                if (entry.isDirectory()) continue;
                byte[] bytes = read(zip.getInputStream(entry));
                if (entry.getName().endsWith(".class")) {
                    ClassReader reader = new ClassReader(bytes);
                    // With flags 0, the frames and max values are copied as they were read, and
                    // ClassRemapper renames the types inside them.
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    byte[] mapped = writer.toByteArray();
                    if (!java.util.Arrays.equals(mapped, bytes)) rewritten++;
                    bytes = mapped;
                }
                // A fresh ZipEntry carries only the name, so size, CRC and compression are worked
                // out again for the rewritten bytes instead of being taken from the old entry.
                zos.putNextEntry(new ZipEntry(entry.getName()));
                zos.write(bytes);
                zos.closeEntry();
            }
        } catch (IOException | RuntimeException ex) {
            // Try-with-resources has already closed both files by this point, so the partial
            // output can be deleted before the error is rethrown.
            Files.deleteIfExists(out);
            throw ex;
        }
        System.out.println("unshaded " + rewritten + " classes: " + in.getFileName() + " -> " + out);
    }

    private static byte[] read(InputStream in) throws IOException {
        // try (in) closes the entry stream once its bytes are copied, and together with transferTo
        // it needs Java 9 or later.
        try (in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return buf.toByteArray();
        }
    }
}
