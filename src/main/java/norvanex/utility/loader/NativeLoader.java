/*
 * Loads a native library for the running platform, first copying it from a classpath resource into
 * a given directory when no file is there yet. loadLibrary builds two file names. load decides
 * whether a copy is needed and passes the absolute path to System.load. copyLibrary streams the
 * resource to disk.
 */
package norvanex.utility.loader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeLoader
{
    public static void loadLibrary(File dir, String name)
    {
        String ext = "";
        String libName = "";
        // ext
        if (System.getProperty("os.name").toLowerCase().equals("linux"))
        {
            ext = ".so";
            libName = "lib";
        }
        if (System.getProperty("os.name").toLowerCase().startsWith("windows"))
        {
            ext = ".dll";
            libName = "";
        }
        // arch
        String arch = "";
        if (System.getProperty("sun.arch.data.model").equals("64"))
        {
            arch = "_64";
        }
        // Resource names carry the architecture suffix but the file on disk does not: "SDL" on
        // 64-bit Linux reads /libSDL_64.so and writes libSDL.so. On systems other than Linux or
        // Windows, prefix and extension stay empty.
        String destName = libName + name + ext;
        libName = libName + name + arch + ext;

        load(dir, libName, destName);
    }

    private static void load(File dir, String libName, String destName)
    {
        File library = new File(dir, destName);
        // An existing file is loaded as it is; it is never compared with the resource or replaced
        // by it.
        if (!library.exists())
        {
            String path = "/" + libName;
            copyLibrary(path, library);
        }
        System.out.println("\nloading " + library.getAbsolutePath() + ".....");
        System.load(library.getAbsolutePath());
    }

    private static void copyLibrary(String path, File library)
    {
        InputStream is = NativeLoader.class.getResourceAsStream(path);
        if (is == null)
        {
            throw new IllegalStateException("Shared object " + path + " was not found in jar for operating system " + System.getProperty("os.name") + ", " + System.getProperty("sun.arch.data.model") + "bit");
        }
        byte[] buf = new byte[1024];
        try
        {
            try (BufferedInputStream bis = new BufferedInputStream(is); OutputStream os = new FileOutputStream(library))
            {
                int n;
                while ((n = bis.read(buf)) != -1)
                {
                    os.write(buf, 0, n);
                }
            }
        }
        catch (IOException e)
        {
            // A part-written file would be loaded as it is on every later start.
            library.delete();
            throw new IllegalStateException("Unable to copy library to " + library, e);
        }
    }
}
