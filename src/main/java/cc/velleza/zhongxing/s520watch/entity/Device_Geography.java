package cc.velleza.zhongxing.s520watch.entity;

import cc.velleza.zhongxing.s520watch.utils.JSONHelper;

import java.io.Serializable;
import java.util.Date;

/**
 * An electronic fence of a watch. Its toString is the JSON the platform takes for it, so callers
 * can splice it into a request.
 */
public class Device_Geography implements Serializable {
    public String _id;
    public String Serialnumber;
    public String Name;
    /** 0 alarm on entering, 1 on leaving, 2 both */
    public int Type;
    /** 1 polygon, 2 circle */
    public int Shape;
    public int Radius;
    /** "lat,lng;lat,lng;..." */
    public String Geography;
    public Date CreateTime;

    @Override
    public String toString() {
        return JSONHelper.toComplexJSON(this);
    }

    public String getGeography() {
        return Geography;
    }

    public String getName() {
        return Name;
    }

    public int getType() {
        return Type;
    }

    public String get_id() {
        return _id;
    }

    public void setCreateTime(Date CreateTime) {
        this.CreateTime = CreateTime;
    }

    public void setGeography(String Geography) {
        this.Geography = Geography;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setRadius(int Radius) {
        this.Radius = Radius;
    }

    public void setSerialnumber(String Serialnumber) {
        this.Serialnumber = Serialnumber;
    }

    public void setShape(int Shape) {
        this.Shape = Shape;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
