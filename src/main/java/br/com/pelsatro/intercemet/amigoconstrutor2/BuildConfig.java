package br.com.pelsatro.intercemet.amigoconstrutor2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
