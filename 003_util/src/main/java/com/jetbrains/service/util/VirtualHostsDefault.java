/*
 * Maps a configured name (none, local, all-known) to the set of host names and addresses a service
 * accepts as virtual hosts. NONE accepts nothing. LOCAL gathers the loopback literals, the listen
 * address, SystemUtil's cached local names with loopback, and the name and literal of every
 * address on loopback interfaces. ALL_KNOWN starts from LOCAL and adds those of every up
 * interface. Interface data comes from the snapshot SystemUtil takes on first use, so interfaces
 * added later are not seen.
 */
package com.jetbrains.service.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum VirtualHostsDefault {
  NONE("none") {
    @Override
    public Set<String> getVirtualHosts(@NotNull String listenAddress) {
      return Collections.emptySet();
    }
  },

  LOCAL("local") {
    @Override
    public Set<String> getVirtualHosts(@NotNull String listenAddress) {
      Set<String> vHosts = new HashSet<>();
      vHosts.add(SystemUtil.LOOP_BACK_ADDRESS);
      vHosts.add("localhost");
      vHosts.add(listenAddress);

      // The cached lookup means the hostname commands and DNS checks run at most once per process
      // for this path.
      vHosts.addAll(SystemUtil.getLocalHostNames(true, true));
      try {
        Map<NetworkInterface, List<InetAddress>> resolvedNetworkInterfaces = SystemUtil.resolveKnownNetInterfaces();
        for (NetworkInterface ifc : resolvedNetworkInterfaces.keySet()) {
          // isLoopback is queried live on interfaces taken from the cached snapshot.
          if (ifc.isLoopback()) {
            for (InetAddress address : resolvedNetworkInterfaces.get(ifc)) {
              addFromAddress(vHosts, address);
            }
          }
        }
      }
      catch (IOException e) {
        getLogger().debug("Failed adding loopback network interfaces to the list of virtual hosts", e);
      }

      return vHosts;
    }
  },

  ALL_KNOWN("all-known") {
    @Override
    public Set<String> getVirtualHosts(@NotNull String listenAddress) {
      Set<String> vHosts = new HashSet<>();
      // Builds on LOCAL, so every local entry is present as well.
      vHosts.addAll(LOCAL.getVirtualHosts(listenAddress));

      try {
        Map<NetworkInterface, List<InetAddress>> resolvedNetworkInterfaces = SystemUtil.resolveKnownNetInterfaces();
        for (NetworkInterface ifc : resolvedNetworkInterfaces.keySet()) {
          // isUp is checked live, so interfaces that went down after the snapshot are skipped.
          if (ifc.isUp()) {
            for (InetAddress address : resolvedNetworkInterfaces.get(ifc)) {
              addFromAddress(vHosts, address);
            }
          }
        }
      }
      catch (IOException e) {
        getLogger().debug("Failed adding network interfaces to the list of virtual hosts", e);
      }

      return vHosts;
    }
  };

  @NotNull
  private final String name;

  VirtualHostsDefault(@NotNull final String name) {
    this.name = name;
  }

  @NotNull
  public String getName() {
    return name;
  }

  public abstract Set<String> getVirtualHosts(@NotNull String listenAddress);

  /**
   * Exact, case-sensitive match; an unknown or null name gives null.
   */
  public static VirtualHostsDefault fromName(final String name) {
    for (VirtualHostsDefault vhd : VirtualHostsDefault.values()) {
      if (vhd.getName().equals(name)) {
        return vhd;
      }
    }
    return null;
  }

  public static Collection<String> getNames() {
    Collection<String> names = new ArrayList<>();
    for (VirtualHostsDefault vhd : VirtualHostsDefault.values()) {
      names.add(vhd.getName());
    }
    return names;
  }

  private static void addFromAddress(final Set<String> hosts, final InetAddress address) {
    // getHostName may do a reverse lookup and returns the literal when none is found, in which
    // case the set keeps a single entry.
    hosts.add(address.getHostName());
    hosts.add(address.getHostAddress());
  }

  private static Logger getLogger() {
    return LoggerFactory.getLogger(VirtualHostsDefault.class);
  }
}
