package ru.raltenor;

import java.util.concurrent.TimeUnit;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.raltenor";
  public static final String BUILD_TYPE = "release";
  public static final String RELEASE_TYPE = "RELEASE";
  public static final int VERSION_CODE = 613;
  public static final String VERSION_NAME = "2.9.239";
  // Default Http Settings
  public static final String BASE_URL = "https://www.bank.example/ibMobile";
  public static final String BASE_URL_MAPS = "https://www.bank.example/ibMobile/REST/Refs";
  public static final String AUTHORITY_PUBLIC_NEWS = "ru.raltenor.public_news";
  public static final String AUTHORITY_PRIVATE_NEWS = "ru.raltenor.private_news";
  public static final String AUTHORITY_DISCOUNTS = "ru.raltenor.discounts";
  public static final String AUTHORITY_DICTIONARY = "ru.raltenor.dictionary";

  public static final long PING_TIMEOUT = TimeUnit.MINUTES.toMillis(1);
  public static final long CLEAR_CACHE_TIME = TimeUnit.DAYS.toMillis(7);

  public static final String RALTENOR_CA_CERTIFICATE_SHA = "sha1/gzF+YoVCU9bXeDGQ7JGQVumRueM=";

  public static final String RALTENOR_CERTIFICATE_SHA = "sha1/CTc5byVKv2vL65yFhlz8YQnxHoU=";

  public static final long RALTENOR_CERTIFICATE_NOT_VALID_AFTER = 1641945600000L;

  public static final String UPDATE_URL = "market://details?id=ru.raltenor";

  public static final String LOGGING_TYPE = "CRASHLYTICS";

  public static final String AUTHORITY_SESSION = "ru.raltenor";

  public static final String AUTHORITY_FILES = "ru.raltenor.fileprovider";

  public static final String AUTHORITY_GEO_POINTS = "ru.raltenor.dbgeopoints";

  public static final String AUTHORITY_REC = "ru.raltenor.rec";

  public static final boolean USE_VM_POLICY = false;
}
