/*
 * Tests ClazzLoader by compiling a small Recorder class at run time, packing it into a jar in a
 * lib folder and having ClazzLoader call its main. Recorder writes its arguments, joined by
 * spaces, to the file named by its first argument. Whether that file exists, and what it holds,
 * shows whether and how main ran.
 */
package com.jetbrains.service.util;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ClazzLoaderTest {
  @Test
  void callsMainOfClassFromJarFolder(@TempDir Path dir) throws Exception {
    Path libDir = Files.createDirectory(dir.resolve("lib"));
    Path jar = buildRecorderJar(dir, libDir);
    Path output = dir.resolve("called.txt");

    // The first argument is the output path itself, so the expected content is that path, a space
    // and "arg".
    ClazzLoader.callMain(new File[]{libDir.toFile()}, "Recorder", new String[]{output.toString(), "arg"});
    assertEquals(output + " arg", Files.readString(output));

    // A parent that sees the same class answers first, so the method is not invoked.
    Path skipped = dir.resolve("skipped.txt");
    // With a null parent of its own, this loader delegates only to the bootstrap loader, so apart
    // from bootstrap classes it sees just the jar.
    try (URLClassLoader parent = new URLClassLoader(new URL[]{jar.toUri().toURL()}, null)) {
      ClazzLoader.callMethod(new File[]{libDir.toFile()}, "Recorder", "main", new Class[]{String[].class},
          new Object[]{new String[]{skipped.toString()}}, parent);
    }
    assertFalse(Files.exists(skipped));
  }

  private static Path buildRecorderJar(Path workDir, Path libDir) throws Exception {
    Path source = Files.writeString(workDir.resolve("Recorder.java"),
        "public class Recorder { public static void main(String[] args) throws Exception {" +
        " java.nio.file.Files.writeString(java.nio.file.Paths.get(args[0]), String.join(\" \", args)); } }");
    // The system compiler returns 0 on success.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", workDir.toString(), source.toString()));
    Path jar = libDir.resolve("recorder.jar");
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
      // The entry sits at the jar root because Recorder is in the default package.
      out.putNextEntry(new JarEntry("Recorder.class"));
      out.write(Files.readAllBytes(workDir.resolve("Recorder.class")));
    }
    return jar;
  }
}
