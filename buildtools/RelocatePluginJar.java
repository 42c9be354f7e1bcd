import java.io.*;
import java.util.zip.*;

/**
 * Build step: the Kotlin Android Extensions compiler plugin is published for kotlin-compiler-embeddable, where the
 * IntelliJ classes live under org.jetbrains.kotlin.com.intellij; kotlin-maven-plugin runs kotlin-compiler, where they
 * are com.intellij. This copies the jar, rewriting those names in every class file's constant pool.
 * Usage: java RelocatePluginJar.java in.jar out.jar
 */
public class RelocatePluginJar {
    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(entry.getName().endsWith(".class") ? relocate(bytes) : bytes);
            }
        }
    }

    private static String rename(String s) {
        return s.replace("org/jetbrains/kotlin/com/intellij/", "com/intellij/")
                .replace("org.jetbrains.kotlin.com.intellij.", "com.intellij.");
    }

    private static byte[] relocate(byte[] classFile) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(classFile));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeLong(in.readLong()); // magic, minor and major version
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: out.writeUTF(rename(in.readUTF())); break;
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                case 15: out.writeByte(in.readByte()); out.writeShort(in.readShort()); break;
                default: out.writeShort(in.readShort()); // 7, 8, 16, 19, 20
            }
        }
        in.transferTo(out);
        return buffer.toByteArray();
    }
}
