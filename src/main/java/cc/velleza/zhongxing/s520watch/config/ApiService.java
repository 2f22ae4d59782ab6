package cc.velleza.zhongxing.s520watch.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * API标识,用于标识出retrofit2的api接口
 * 如果使用ProGuard,保持这两个类(被注解的service接口和ApiService)不被混淆
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.PARAMETER})
public @interface ApiService {

}
