/*
 * Loads a class from the jars found directly in given directories, through a fresh URLClassLoader,
 * and invokes a named method on it reflectively. That loader is the thread's context class loader
 * during the call, and the previous one is always restored. Failures are logged rather than
 * thrown, except for a missing method.
 */
package com.jetbrains.service.util;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClazzLoader {
  private static final Logger LOG = LoggerFactory.getLogger(ClazzLoader.class);

  /**
   * Looks up a public "main(String[])". If it is missing, the exception is logged here and not
   * rethrown.
   */
  public static void callMain(File[] libDir, String className, String[]args) {
    try {
      callMethod(libDir, className, "main", new Class[] {String[].class}, new Object[] {args});
    } catch (NoSuchMethodException e) {
      LOG.error("", e);
    }
  }

  public static void callMethod(File[] libDir, String className, String methodName, Class[] paramTypes, Object[] paramValuesArray) throws NoSuchMethodException {
      callMethod(libDir, className, methodName, paramTypes, paramValuesArray, null);
  }

  /**
   * A null parent makes the bootstrap loader the new loader's parent. A non-null parent is asked
   * first, so classes it can see are not taken from the jars.
   */
  public static void callMethod(File[] libDir, String className, String methodName, Class[] paramTypes, Object[] paramValuesArray,
                                ClassLoader parent)
    throws NoSuchMethodException {
    URLClassLoader cl = getClassLoaderByLibDir(libDir, parent);

    // The previous context loader is kept so the finally block can restore it on every path.
    final ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(cl);
      final Class<?> aClass = cl.loadClass(className);
      // The class was found by a parent loader rather than in the jars. This is logged, and no
      // method is invoked.
      if (aClass.getClassLoader() != cl) {
        LOG.error("Failed to load class " + className + " using new class loader");
      }
      else {
        final Method method = aClass.getMethod(methodName, paramTypes);
        // A static method is called with a null target. Otherwise the class needs an accessible
        // no-argument constructor to make the instance.
        Object instance = Modifier.isStatic(method.getModifiers()) ? null : aClass.newInstance();
        method.invoke(instance, paramValuesArray);
      }
    } catch (NoSuchMethodException e){
      throw e;
    } catch (InvocationTargetException e) {
      if (e.getCause() != null) {
        LOG.debug("", e);
      }
      LOG.warn("", e.getCause() == null? e : e.getCause());
    } catch (Exception e) {
      LOG.warn("", e);
    } finally {
      Thread.currentThread().setContextClassLoader(currentClassLoader);
    }
  }

  @NotNull
  private static URLClassLoader getClassLoaderByLibDir(@NotNull File[] libDir, ClassLoader parent) {
    final List<File> files = new ArrayList<File>();
    for (File dir : libDir) {
      final File[] lfiles = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(@NotNull File pathname) {
                return pathname.isFile() && pathname.getName().endsWith(".jar");
            }
        });
      if (lfiles != null) {
          files.addAll(Arrays.asList(lfiles));
      }
    }
    URL[]urls = new URL[files.size()];
    int i = 0;
    for (File f:files) {
      try {
        urls[i] = f.toURI().toURL();
        i++;
      } catch (MalformedURLException e) {
        LOG.error("", e);
      }
    }
    return new URLClassLoader(urls, parent);
  }
}
