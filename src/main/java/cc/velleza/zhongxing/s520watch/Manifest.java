package cc.velleza.zhongxing.s520watch;

public final class Manifest {
  public static final class permission {
    /**
     * The permission name is prefixed with the application ID cc.velleza.zhongxing.s520watch.
     */
    public static final String MAPS_RECEIVE = "cc.velleza.zhongxing.s520watch.permission.MAPS_RECEIVE";
  }
}
