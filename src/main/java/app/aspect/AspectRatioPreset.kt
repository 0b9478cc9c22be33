/*
 * Pairs each crop preset's label string resource with its AspectRatio. The ratio presets carry
 * their named X:Y values, while FREE and FIT_IMAGE carry 0:0 and -1:-1 in place of a ratio.
 */
package app.aspect

import com.qualedex.photo.on.photo.R

enum class AspectRatioPreset(val labelRes: Int, val ratio: AspectRatio) {
    FREE(R.string.iamutkarshtiwari_github_io_ananas_free_size, AspectRatio(0, 0)),
    FIT_IMAGE(R.string.iamutkarshtiwari_github_io_ananas_fit_image, AspectRatio(-1, -1)),
    SQUARE(R.string.iamutkarshtiwari_github_io_ananas_square, AspectRatio(1, 1)),
    RATIO_3_4(R.string.iamutkarshtiwari_github_io_ananas_ratio3_4, AspectRatio(3, 4)),
    RATIO_4_3(R.string.iamutkarshtiwari_github_io_ananas_ratio4_3, AspectRatio(4, 3)),
    RATIO_9_16(R.string.iamutkarshtiwari_github_io_ananas_ratio9_16, AspectRatio(9, 16)),
    RATIO_16_9(R.string.iamutkarshtiwari_github_io_ananas_ratio16_9, AspectRatio(16, 9))
}
