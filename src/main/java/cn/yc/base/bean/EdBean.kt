/*
 * Models an audio listing response: a retcode plus nested category and content records, with plain
 * mutable fields that default to null or zero, except type, which starts at 10. ContentsBean and
 * its nested Chapter implement Android Parcelable. Each writes its fields in one fixed sequence,
 * and its Parcel constructor reads them back in that same sequence. Parcelling a ContentsBean
 * writes its chapter list last, and each Chapter in that list is parcelled by Chapter's own
 * writeToParcel.
 */
package cn.yc.base.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Top-level holder; audioinfos stays null until set, so readers must null-check it before reaching
 * cats or contents.
 */
class EdBean {

    var retcode: Int = 0
    var audioinfos: AudioinfosBean? = null

    class AudioinfosBean {
        var cats: List<CatsBean>? = null
        /**
         * Typed as ArrayList, unlike cats, so code holding it can add or remove content items in
         * place.
         */
        var contents: ArrayList<ContentsBean>? = null

        class CatsBean {
            var cat_count: String? = null
            var type = 10
            var cat_id: Int = 0
            var cat_icon_url: String? = null
            var cat_group_age_scope: String? = null
            var cat_name: String? = null
            var cat_parent: Int = 0
            override fun toString(): String {
                return "CatsBean(type=$type, cat_count=$cat_count, cat_icon_url=$cat_icon_url, cat_name=$cat_name, cat_id=$cat_id, cat_group_age_scope=$cat_group_age_scope, cat_parent=$cat_parent)"
            }
        }

        /**
         * Mutable record that can be sent through a Parcel; the no-argument primary constructor
         * leaves every field at its default, and the secondary Parcel constructor fills them
         * afterwards.
         */
        class ContentsBean() : Parcelable {

            var is_multichapter: Int = 0
            var md5_file: String? = null
            var md5: String? = null
            var bitrate: Int = 0
            var type = 10
            var age_from: Int = 0
            var play_url: String? = null
            var performer: String? = null
            var lyrics: String? = null
            var audio_size: Int = 0
            var duration: Int = 0
            var price: Int = 0
            var has_chapter: Int = 0
            var age_to: Int = 0
            var name: String? = null
            /**
             * A Double, so it is parcelled with writeDouble and readDouble rather than the Int
             * calls used for the other numbers.
             */
            var rank = 0.toDouble()
            var author: String? = null
            var icon: String? = null
            var audio_bitrate: Int = 0
            var audio_id: String? = null
            var description: String? = null
            var audio_name: String? = null
            var play_url_with_token: String? = null
            var taxonomys: String? = null
            var audio_filename: String? = null
            var chapter_count: Int = 0
            var id: String? = null
            var filesize: Int = 0
            var audio_price: Int = 0
            var editor_comment: String? = null
            var chapters: List<Chapter>? = null


            override fun toString(): String {
                return "ContentsBean(performer=$performer, lyrics=$lyrics, rank=$rank, audio_price=$audio_price, play_url_with_token=$play_url_with_token, duration=$duration, id=$id, age_to=$age_to, age_from=$age_from, md5_file=$md5_file, author=$author, play_url=$play_url, has_chapter=$has_chapter, audio_filename=$audio_filename, filesize=$filesize, taxonomys=$taxonomys, editor_comment=$editor_comment, audio_id=$audio_id, description=$description, audio_size=$audio_size, price=$price, type=$type, audio_name=$audio_name, chapter_count=$chapter_count, audio_bitrate=$audio_bitrate, bitrate=$bitrate, md5=$md5, name=$name, is_multichapter=$is_multichapter, icon=$icon)"

            }

            /**
             * Reads fields in exactly the order writeToParcel writes them, which is also the order
             * toString lists them. The Parcel stores no field names, so moving one read without
             * its matching write shifts every later value.
             */
            constructor(parcel: Parcel) : this() {

                performer = parcel.readString()
                lyrics = parcel.readString()
                rank = parcel.readDouble()
                audio_price = parcel.readInt()
                play_url_with_token = parcel.readString()
                duration = parcel.readInt()
                id = parcel.readString()
                age_to = parcel.readInt()
                age_from = parcel.readInt()
                md5_file = parcel.readString()
                author = parcel.readString()
                play_url = parcel.readString()
                has_chapter = parcel.readInt()
                audio_filename = parcel.readString()
                filesize = parcel.readInt()
                taxonomys = parcel.readString()
                editor_comment = parcel.readString()
                audio_id = parcel.readString()
                description = parcel.readString()
                audio_size = parcel.readInt()
                price = parcel.readInt()
                type = parcel.readInt()
                audio_name = parcel.readString()
                chapter_count = parcel.readInt()
                audio_bitrate = parcel.readInt()
                bitrate = parcel.readInt()
                md5 = parcel.readString()
                name = parcel.readString()
                is_multichapter = parcel.readInt()
                icon = parcel.readString()
                // Uses the class loader that loaded the Chapter companion to rebuild each Chapter
                // element. The cast is unchecked, and a null list written by writeList comes back
                // as null.
                chapters = parcel.readArrayList(Chapter.CREATOR.javaClass.classLoader) as List<Chapter>?
            }

            /**
             * Every write here has a matching read at the same position in the Parcel constructor;
             * flags is ignored.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {

                parcel.writeString(performer)
                parcel.writeString(lyrics)
                parcel.writeDouble(rank)
                parcel.writeInt(audio_price)
                parcel.writeString(play_url_with_token)
                parcel.writeInt(duration)
                parcel.writeString(id)
                parcel.writeInt(age_to)
                parcel.writeInt(age_from)
                parcel.writeString(md5_file)
                parcel.writeString(author)
                parcel.writeString(play_url)
                parcel.writeInt(has_chapter)
                parcel.writeString(audio_filename)
                parcel.writeInt(filesize)
                parcel.writeString(taxonomys)
                parcel.writeString(editor_comment)
                parcel.writeString(audio_id)
                parcel.writeString(description)
                parcel.writeInt(audio_size)
                parcel.writeInt(price)
                parcel.writeInt(type)
                parcel.writeString(audio_name)
                parcel.writeInt(chapter_count)
                parcel.writeInt(audio_bitrate)
                parcel.writeInt(bitrate)
                parcel.writeString(md5)
                parcel.writeString(name)
                parcel.writeInt(is_multichapter)
                parcel.writeString(icon)
                // Written last so the Parcel constructor can read it last. A list of two chapters
                // is stored as its size, 2, followed by each Chapter as a tagged value written
                // through its own writeToParcel.
                parcel.writeList(chapters)
            }

            /**
             * Zero means the parcelled content holds no file descriptors.
             */
            override fun describeContents(): Int {
                return 0
            }

            /**
             * Android finds a Parcelable's creator through a field named CREATOR, which this
             * companion supplies; createFromParcel only delegates to the Parcel constructor.
             */
            companion object CREATOR : Parcelable.Creator<ContentsBean> {
                override fun createFromParcel(parcel: Parcel): ContentsBean {
                    return ContentsBean(parcel)
                }

                override fun newArray(size: Int): Array<ContentsBean?> {
                    // Returns an array of the requested length with every slot null.
                    return arrayOfNulls(size)
                }
            }

            /**
             * One chapter of a content item, parcelled by the enclosing ContentsBean through its
             * chapters list.
             */
            class Chapter() : Parcelable {

                var name: String? = null
                var chapter_id: String? = null
                var duration: Int = 0
                /**
                 * A Long here, while ContentsBean.filesize is an Int, so it is parcelled with
                 * writeLong and readLong.
                 */
                var filesize: Long = 0
                var icon: String? = null
                var play_url: String? = null
                var md5: String? = null
                var order_no: Int = 0
                var free: Int = 0
                var lyrics: String? = null

                /**
                 * Reads the ten fields in the same order writeToParcel writes them; reordering
                 * either side without the other corrupts every following field.
                 */
                constructor(parcel: Parcel) : this() {
                    name = parcel.readString()
                    chapter_id = parcel.readString()
                    duration = parcel.readInt()
                    filesize = parcel.readLong()
                    icon = parcel.readString()
                    play_url = parcel.readString()
                    md5 = parcel.readString()
                    order_no = parcel.readInt()
                    free = parcel.readInt()
                    lyrics = parcel.readString()
                }

                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeString(name)
                    parcel.writeString(chapter_id)
                    parcel.writeInt(duration)
                    parcel.writeLong(filesize)
                    parcel.writeString(icon)
                    parcel.writeString(play_url)
                    parcel.writeString(md5)
                    parcel.writeInt(order_no)
                    parcel.writeInt(free)
                    parcel.writeString(lyrics)
                }

                override fun describeContents(): Int {
                    return 0
                }

                /**
                 * Named CREATOR so Android can rebuild Chapter instances, including those inside a
                 * ContentsBean's chapters list.
                 */
                companion object CREATOR : Parcelable.Creator<Chapter> {
                    override fun createFromParcel(parcel: Parcel): Chapter {
                        return Chapter(parcel)
                    }

                    override fun newArray(size: Int): Array<Chapter?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }
    }
}
